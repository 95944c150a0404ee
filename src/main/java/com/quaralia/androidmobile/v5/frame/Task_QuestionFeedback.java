/*
 * Sends feedbackcontent from params to QuestionFeedback through WSParas.call. On success the raw
 * response goes to executeSuccess; on failure the message at index 1 of the validateXMLWS result
 * goes to executeFailure.
 */
package com.quaralia.androidmobile.v5.frame;

import com.quaralia.androidmobile.bizlogic.common.EpointBizTools;
import com.quaralia.androidmobile.core.superview.EpointActivityBase5;
import com.quaralia.androidmobile.v5.common.EpointWSTask;
import com.quaralia.androidmobile.v5.common.WSParas;

import java.util.List;
import java.util.Map;

/**
 * 问题反馈：把 feedbackcontent 交给服务端
 */
public class Task_QuestionFeedback extends EpointWSTask {

	public Task_QuestionFeedback(EpointActivityBase5 eab, Map<String, Object> params, int TaskId, boolean showDialog) {
		super(eab, params, TaskId, showDialog);
	}

	@Override
	public void executeInSubThread(Map<String, Object> params) {
		// A missing feedbackcontent is still sent, as an empty FeedbackContent element, because el
		// writes null as empty.
		String bs = WSParas.call(params, "QuestionFeedback", WSParas.el("FeedbackContent", params.get("feedbackcontent")));
		List<Object> list = EpointBizTools.validateXMLWS(bs);
		if ((Boolean) list.get(0))
			executeSuccess(bs);
		else
			executeFailure(list.get(1).toString());
	}
}
