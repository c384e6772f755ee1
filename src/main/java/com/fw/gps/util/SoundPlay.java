/*
 * Plays raw sound resources one after another through a single MediaPlayer shared by one
 * process-wide instance. The queue's head is always the sound that is playing: Play appends and
 * starts playback only when the queue was empty, and onCompletion drops the head, releases the
 * player and starts the next one. One static lock guards the queue and the player across all three
 * paths.
 */
package com.fw.gps.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SoundPlay implements MediaPlayer.OnCompletionListener  {
	private static SoundPlay _object;
	private MediaPlayer mp;
	private Context content; 
	private static Lock lockHelper = new ReentrantLock();
	/**
	 * Resource ids are kept as decimal strings and parsed back when played.
	 */
	private List<String> soundQueue; 
	
	/**
	 * Only the first context passed is kept; later calls return the same instance whatever context
	 * they give.
	 */
	public static SoundPlay GetInstance(Context content)
	{
		lockHelper.lock();
		if(_object == null)
		{
			_object = new SoundPlay(content);
		}
		lockHelper.unlock();
		return _object;
	}
	
	public SoundPlay(Context content){
		this.content = content;
		soundQueue = new LinkedList<String>();
	}

	public void Play(int resid)
	{
		lockHelper.lock();
		soundQueue.add(String.valueOf(resid));
		Log.i("SoundPlay", "Count:"+soundQueue.size());
		// For example, Play(A) then Play(B) gives the queue [A, B] with only A started; B waits
		// for A's completion.
		if(soundQueue.size() == 1)
		{
			mp = MediaPlayer .create(content, resid);
			mp.setOnCompletionListener(this);
			mp.start();
		}
		lockHelper.unlock();
	}
	
	public void Stop(){
		lockHelper.lock();
		if(soundQueue != null && soundQueue.size() > 0)
		{
			// Clearing the queue means onCompletion finds nothing to start next.
			soundQueue.clear();
		}
		if(mp != null && mp.isPlaying())
		{
			mp.stop();
			mp.release();
			mp = null;
		}
		lockHelper.unlock();
	}

	@Override
	public void onCompletion(MediaPlayer arg0) {
		Log.i("onCompletion", "onCompletion");
		lockHelper.lock();
		if(soundQueue != null && soundQueue.size() > 0)
		{
			// Removes the sound that just finished. For example, [A, B] becomes [B], and B is then
			// created and started below.
			soundQueue.remove(0);
		}
		mp.release();
		mp = null;
		if(soundQueue.size() > 0)
		{
			mp = MediaPlayer .create(content, Integer.parseInt(soundQueue.get(0)));
			mp.setOnCompletionListener(this);
			mp.start();
		}
		lockHelper.unlock();
	}
}
