/*
 * Plays sounds by index on one background daemon thread. initialize reads each URL's bytes into an
 * in-memory cache keyed by array position and, on its first call only, creates the bounded request
 * queue and starts the consumer thread. Callers then pass indices to setSoundIndexForQueue, and
 * the thread takes them in order and plays the cached bytes. initialize must run before any index
 * is queued, because the queue is created there.
 */
package com.peltalor.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.Logger;

public class PlaySoundsManager {
	
	private static final PlaySoundsManager playManager = new PlaySoundsManager();
	private PlaySound playSoundConsumer;
	private BlockingQueue<Integer> soundsIndexQueue;
	private Hashtable<Integer, ByteArrayOutputStream> soundsHashtable = new Hashtable<Integer, ByteArrayOutputStream>();
	private Map<Integer, URL> indexUrlMap = new HashMap<Integer, URL>();
	private Logger logger = Logger.getLogger(PlaySoundsManager.class);
	
	private PlaySoundsManager(){}
	
	
	private void startPlaySoundThread(){
		playSoundConsumer = new PlaySound(soundsIndexQueue);
		playSoundConsumer.start();
	}
	
	public static PlaySoundsManager getInstance(){
		return playManager;
	}
	
	/**
	 * Later calls refresh the cache for each index but keep the first queue, so its capacity stays
	 * the length of the first array.
	 */
	public synchronized void initialize(URL[] sounds){
		for(int index=0;index<sounds.length;index++){
			cacheSoundForIndex(index, sounds[index]);
		}
		if(soundsIndexQueue == null){
			soundsIndexQueue = new ArrayBlockingQueue<Integer>(sounds.length);
			startPlaySoundThread();
		}
	}
	
	/**
	 * An index that is already waiting is not queued again, so repeated requests for one sound
	 * collapse into one play; when the queue is full, put blocks the caller.
	 */
	public void setSoundIndexForQueue(Integer soundIndex){
		try{
			if(!soundsIndexQueue.contains(soundIndex)){
				soundsIndexQueue.put(soundIndex);
			}
		}catch(InterruptedException e){
			logger.error("Error while setting play sound index ", e);
		}
	}
	
	private class PlaySound extends Thread {
		
		BlockingQueue<Integer> soundsIndexQueue;
		
		PlaySound(BlockingQueue<Integer> soundsIndexQueue) {
			super("PlaySound-Thread");
			this.soundsIndexQueue = soundsIndexQueue;
			setDaemon(Boolean.TRUE);
		}
		
		public void run(){
			try{
				while(!Thread.interrupted()){
					// take waits while the queue is empty; an interrupt during the wait ends the
					// loop through the catch and stops the thread.
					int playSoundIndex = soundsIndexQueue.take();
					playSoundForIndex(playSoundIndex);					
				}
			}catch (InterruptedException e) {
				logger.error("Error in PlaySound ", e);
			}
		}
		
		/**
		 * Indices with no cached bytes are skipped; otherwise the bytes are decoded afresh,
		 * written to a line in their own format in 1024-byte blocks, and drain waits for playback
		 * to end before the line is closed.
		 */
		void playSoundForIndex(int index){
			try{
				ByteArrayOutputStream audioStream = soundsHashtable.get(index);
				if(audioStream != null){
					AudioInputStream audiosource = AudioSystem.getAudioInputStream(new ByteArrayInputStream(audioStream.toByteArray())); 
					DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, audiosource.getFormat());
					SourceDataLine line  = (SourceDataLine) AudioSystem.getLine(dataLineInfo);
					
					byte[] data = new byte[1024];
					line.open(audiosource.getFormat());
					line.start();
					int bytesRead;
					while((bytesRead = audiosource.read(data, 0, data.length)) != -1 ){
						line.write(data, 0, bytesRead);
					}
					line.drain();
		            line.stop();
		            line.close();	
				}
			}catch(Exception e){
				logger.error("Error playing sound file", e);
			}		
		}
	}
	
	/**
	 * Loading is skipped when the URL stored for this index has the same path; otherwise the URL
	 * from Utils.getLocalSoundURL is read fully and both maps are updated. A null URL changes
	 * nothing, and failures are logged, not thrown.
	 */
	public void cacheSoundForIndex(Integer index, URL soundUrl){
		try{
			if(soundUrl != null) {
				boolean isCached = false;
				if(indexUrlMap.containsKey(index)) {
					if(indexUrlMap.get(index) != null) {
						isCached = indexUrlMap.get(index).getPath().equals(soundUrl.getPath());
					}				
				}
				if(!isCached) {
					soundUrl = Utils.getLocalSoundURL(soundUrl);
					InputStream is = soundUrl.openStream(); 
					try {
						byte[] data = new byte[1024];
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						int len = 0;
						while ((len = is.read(data)) > 0) { 
							out.write(data, 0, len);
						}
						soundsHashtable.put(index,out);
						indexUrlMap.put(index, soundUrl);
					} finally {
						is.close();
					}
				}
			}
		}catch(Exception e){
			logger.error("Error loading sound file", e);
		}
	}

}
