/*
 * Reuses FailReportPicAdapter's rows for an array of photo uids, passing MATCH_PARENT as the image
 * width so each photo fills the row width.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.view.ViewGroup;

import java.util.Arrays;

/**
 * 体检报告记录中的照片列表，照片占满一行
 */
public class ReportPhotoRecordAdapter extends FailReportPicAdapter {

	public ReportPhotoRecordAdapter(Context context, String[] photoUids) {
		super(context, Arrays.asList(photoUids), ViewGroup.LayoutParams.MATCH_PARENT);
	}
}
