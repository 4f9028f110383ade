/*
 * Records 8000 Hz mono 16-bit microphone audio on a worker thread into a WAV-format file in the
 * temp directory, named by the given file name plus ".pcm". run() writes a 44-byte header with
 * zero length fields, appends each block read from the recorder, and once stop() clears the flag
 * it patches the lengths from the byte count. stop() and the recorder setup in run() lock the same
 * object, so a stop that arrives first leaves only an empty header.
 */
package com.talmeria.main.zmit2.chat.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.talmeria.main.zmit2.chat.common.SystemUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AudioRecordTask implements Runnable {

	/**
	 * Created inside run() under the lock; stop() reads it only while holding the same lock.
	 */
	AudioRecord mAudioRecord;
	/**
	 * volatile because stop() clears it from another thread while run()'s loop polls it.
	 */
	private volatile boolean mIsRecording = true;
	private int mPcmCount = 0;
	private String mFileName;

	public AudioRecordTask(String fileName){
		mFileName = fileName;
	}

	public synchronized void stop(){
		mIsRecording = false;
		if(mAudioRecord!= null){
			mAudioRecord.stop();
			mAudioRecord.release();
		}
	}

	public void run() {
		try {
			RandomAccessFile rwFile = new RandomAccessFile(SystemUtil.getTempDir() + mFileName + ".pcm", "rw");
			try {
			int bufferSize = AudioRecord.getMinBufferSize(8000,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
			byte[] buffer = new byte[bufferSize/2];
			// If stop() already ran, no recorder exists yet, so only the header is written;
			// otherwise stop() blocks until startRecording() has returned and can then stop it.
			synchronized (this) {
				if(!mIsRecording) {
					addFileHeader(rwFile);
					return;
				}
			mAudioRecord = new AudioRecord(
					MediaRecorder.AudioSource.MIC,
					8000,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					bufferSize);
			mAudioRecord.startRecording();
			}

			addFileHeader(rwFile);

			while (true) {
				mAudioRecord.read(buffer, 0, buffer.length);
		
				// Checked after the read, so the block read when stop arrives is dropped and not
				// counted.
				if(!mIsRecording) {
					modifyFileHeader(rwFile);
					rwFile.close();	
					break;
				}
				rwFile.write(buffer);
				// Bytes written so far, used by modifyFileHeader; one second of audio is 8000
				// samples × 2 bytes = 16000.
				mPcmCount += buffer.length;
			}
			} finally {
				rwFile.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	// 写入WAV文件头（8000Hz 单声道 16位），长度字段先写0，录音结束后再修改
	private void addFileHeader(RandomAccessFile rwFile) {
		try {
			rwFile.setLength(0);
			rwFile.writeBytes("RIFF");
			rwFile.writeInt(0);
			rwFile.writeBytes("WAVE");
			rwFile.writeBytes("fmt ");
			// writeInt and writeShort write big-endian, so reverseBytes turns each field into the
			// little-endian order WAV uses.
			rwFile.writeInt(Integer.reverseBytes(16));
			rwFile.writeShort(Short.reverseBytes((short) 1));
			rwFile.writeShort(Short.reverseBytes((short) 1));
			rwFile.writeInt(Integer.reverseBytes(8000));
			rwFile.writeInt(Integer.reverseBytes(8000 * 2));
			rwFile.writeShort(Short.reverseBytes((short) 2));
			rwFile.writeShort(Short.reverseBytes((short) 16));
			rwFile.writeBytes("data");
			rwFile.writeInt(0);
		} catch (Exception e) {

		}
	}

	// 按录到的PCM字节数回填RIFF和data的长度字段
	private void modifyFileHeader(RandomAccessFile rwFile) {
		try {
			// Offset 4 holds the RIFF size, which is 36 header bytes plus the data, and offset 40
			// holds the data size; 16000 PCM bytes give 16036 and 16000.
			rwFile.seek(4);
			rwFile.writeInt(Integer.reverseBytes(36 + mPcmCount));
			rwFile.seek(40);
			rwFile.writeInt(Integer.reverseBytes(mPcmCount));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
