/*
 * Wraps one iFlytek SpeechSynthesizer set up for the cloud engine with a fixed voice, speed and
 * volume. startSpeech interrupts any current speech and speaks the new text. Failures at init,
 * start or completion are only logged.
 */
package com.cq.dddh.util;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;

/**
 * 讯飞语音合成，播报新消息
 */
public class SpeechSynthesizerUtil {
	private static final String TAG = "SpeechSynthesizerUtil";
	private SpeechSynthesizer mTts;

	public SpeechSynthesizerUtil(Context context) {
		// Initialization reports through this listener later, while the parameters below are set
		// right away on the returned object.
		mTts = SpeechSynthesizer.createSynthesizer(context, new InitListener() {
			@Override
			public void onInit(int code) {
				if (code != ErrorCode.SUCCESS)
					LogHelper.e(TAG, "语音合成初始化失败,错误码:" + code);
			}
		});
		mTts.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
		mTts.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");
		// Speed and volume go in as strings, since setParameter takes string values.
		mTts.setParameter(SpeechConstant.SPEED, "50");
		mTts.setParameter(SpeechConstant.VOLUME, "80");
	}

	/** 播报text，正在播报的先停止 */
	public void startSpeech(String text) {
		// Stopping first means a new message cuts off the one being spoken.
		mTts.stopSpeaking();
		int code = mTts.startSpeaking(text, mTtsListener);
		// A failure code means only that this text is not spoken; nothing is retried.
		if (code != ErrorCode.SUCCESS)
			LogHelper.e(TAG, "语音合成失败,错误码:" + code);
	}

	/**
	 * Only onCompleted does anything, logging the error it carries; the other callbacks are empty.
	 */
	private SynthesizerListener mTtsListener = new SynthesizerListener() {
		@Override
		public void onSpeakBegin() {
		}

		@Override
		public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
		}

		@Override
		public void onSpeakPaused() {
		}

		@Override
		public void onSpeakResumed() {
		}

		@Override
		public void onSpeakProgress(int percent, int beginPos, int endPos) {
		}

		@Override
		public void onCompleted(SpeechError error) {
			if (error != null)
				LogHelper.e(TAG, "语音播报出错:" + error.getErrorDescription());
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
		}
	};
}
