/*
 * Callback through which EAD_PersonChoose_Activity returns the picked people, with the three lists
 * parallel by index.
 */
package com.quaralia.mobileframe.view.personchoose;

import java.util.ArrayList;

/**
 * 人员选择结果回调：guids、names 为 "g1;g2;" 形式
 */
public interface PersonChooseCallBack {

	public void onCheckUsers(String tag, ArrayList<String> userGuidList, String guids,
			ArrayList<String> userNameList, String names, ArrayList<String> userDpList);
}
