/*
 * Supplies chat rows to a list view. Each ChatMessageInfo picks a left layout when its direction
 * is "N" and a right layout otherwise, and getItemViewType reports the same split so recycled
 * views come back only to rows of the matching kind. getView resets the reused row, then either
 * loads a picture message into the text view through setImg and addPicture, or shows text with an
 * optional tappable product range. The success string, set from outside through setSuccess, drives
 * the status label of every sent picture message at once. A failed status sends taps back to the
 * hosting ChatActivity, which mContext must then be.
 */
package com.weltemex.health.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weltemex.health.R;
import com.weltemex.health.bean.ChatMessageInfo;
import com.weltemex.health.common.OptionsUtil;
import com.weltemex.health.uil.health.PhotoActivity;
import com.weltemex.health.uil.user.ChatActivity;
import com.weltemex.health.uil.user.Consult_Price_Activity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.ta.utdid2.android.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Declares a resend hook keyed by list position; getView calls operationResend on ChatActivity
	 * through a cast rather than through this interface.
	 */
	public interface OperationCallback{

		void operationResend(int position);

	}

	/**
	 * One send status shared by all rows: "0" hides the label, "1" shows the sending text, "2"
	 * shows the failed text with a resend tap, and any other value leaves the label hidden by the
	 * reset in getView.
	 */
	private String success = "0";

	private List<ChatMessageInfo> messageInfos;
	private LayoutInflater mInflater;
	private Context mContext;

	/**
	 * The list is kept by reference, so later changes to it show up once the view is told to
	 * redraw.
	 */
	public ChatMsgAdapter(Context context, List<ChatMessageInfo> coll) {
		mContext = context;
		messageInfos = coll;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only affects rows as they are next bound, for example after notifyDataSetChanged.
	 */
	public void setSuccess(String success){
		this.success = success;
	}

	@Override
	public int getCount() {
		return messageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return messageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Must use the same test as the inflation branch in getView, or a recycled view with the
		// wrong layout would be handed back for this row.
		ChatMessageInfo messageInfo = messageInfos.get(position);

		if (messageInfo.getDirection().equals("N")) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int getViewTypeCount() {
		// One type for each layout: 0 for received rows, 1 for all others.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final ChatMessageInfo messageInfo = messageInfos.get(position);
		// The layout is chosen only on inflation; a reused convertView already matches because
		// getItemViewType keeps the two kinds apart.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			if (messageInfo.getDirection().equals("N")) {// 收到的消息
				convertView = mInflater.inflate(R.layout.left_chatting_item,
						null);
				viewHolder.userIcon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				viewHolder.userIcon.setBackgroundResource(0);
				viewHolder.sendStatus = (TextView) convertView
						.findViewById(R.id.send_fail);
				// The sender's avatar is loaded once, when the row is inflated, and is cropped
				// round by the circle option.
				ImageLoader.getInstance().displayImage(
						messageInfo.getImageIcon(), viewHolder.userIcon,
						OptionsUtil.getCircleOption());

			} else {// 自己发送的消息
				convertView = mInflater
						.inflate(R.layout.right_chatting_item, null);
				viewHolder.userIcon = (ImageView) convertView
						.findViewById(R.id.user_icon);
				// Rows for one's own messages always show the local head icon.
				viewHolder.userIcon.setImageResource(R.drawable.user_head_icon);
				viewHolder.sendStatus = (TextView) convertView
						.findViewById(R.id.send_fail);
			}

			viewHolder.messageTxt = (TextView) convertView
					.findViewById(R.id.message_txt);
			viewHolder.dateTxt = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Reset reused rows first so an earlier message's status, text, picture or tap does not show
		// through. The tag names the picture the row waits for.
		viewHolder.sendStatus.setVisibility(View.GONE);
		viewHolder.messageTxt.setText("");
		viewHolder.messageTxt.setTag(null);
		viewHolder.messageTxt.setOnClickListener(null);
		// Type "1" is a picture message; every other type is shown as text.
		if (messageInfo.getType().equals("1")) {// 图片
			// The picture is decoded to fit about 200 by 200 pixels.
			final ImageSize imageSize = new ImageSize(200, 200);
			if (isHttpImg(messageInfo.getContent())) {
				setImg(messageInfo.getContent(), imageSize,
						viewHolder.messageTxt);
			} else {
				// Content that does not start with "http" is taken as a local path and turned into
				// a file URI.
				setImg("file:///" + messageInfo.getContent(), imageSize,
						viewHolder.messageTxt);
			}
			// The status label applies only to messages sent by this user.
			if (messageInfo.isSend()) {// 表示是自己发送的消息
				if (success.equals("0")) {
					viewHolder.sendStatus.setVisibility(View.GONE);
				} else if (success.equals("1")) {
					viewHolder.sendStatus.setVisibility(View.VISIBLE);
					viewHolder.sendStatus.setText("正在发送");
				} else if (success.equals("2")) {
					viewHolder.sendStatus.setVisibility(View.VISIBLE);
					viewHolder.sendStatus.setText("发送失败，重新发送");
					viewHolder.sendStatus.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							((ChatActivity)mContext).operationResend(position);
						}
					});
				}
			}

		} else {
			// A product id that is empty or the literal text "null" means plain text with no link.
			if (messageInfo.getProductId().equals("null")
					|| messageInfo.getProductId().equals("")) {
				viewHolder.messageTxt.setText(messageInfo.getContent());
			} else {
				SpannableString ss = new SpannableString(
						messageInfo.getContent());
				// Characters 15 to 18 become blue and tappable, so the content must be at least 19
				// characters long or setSpan throws.
				ss.setSpan(new ForegroundColorSpan(Color.BLUE), 15, 19,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						if (!StringUtils.isEmpty(messageInfo.getProductId())) {
							Intent intent = new Intent(mContext,
									Consult_Price_Activity.class);
							intent.putExtra("pretionId",
									messageInfo.getProductId());
							mContext.startActivity(intent);
						}
					}
				}, 15, 19, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				viewHolder.messageTxt.setText(ss);
				// ClickableSpan gets taps only when the TextView uses LinkMovementMethod.
				viewHolder.messageTxt.setMovementMethod(LinkMovementMethod
						.getInstance());
			}
		}

		// creatTime holds epoch milliseconds as a decimal string; parseLong throws on anything
		// else.
		viewHolder.dateTxt.setText(getFormatedDateTime(Long
				.parseLong(messageInfo.getCreatTime())));
		return convertView;
	}

	/**
	 * Loads asynchronously. On success the text becomes a one-character string carrying the
	 * bitmap, and the whole TextView opens PhotoActivity with the image URI, unless the row shows
	 * another message by then. On failure or cancel the text stays empty.
	 */
	private void setImg(String url, final ImageSize imageSize,
			final TextView textView) {
		// The tag is set before loading starts so that onLoadingComplete can tell whether the row
		// still waits for this URI.
		textView.setTag(url);
		ImageLoader.getInstance().loadImage(url, imageSize,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(final String imageUri,
							View view, Bitmap loadedImage) {
						// 行已复用给别的消息时，迟到的图片不再写入
						if (!imageUri.equals(textView.getTag())) {
							return;
						}
						// The single character "i" is a placeholder that the ImageSpan draws over.
						SpannableString spannableString = addPicture(
								loadedImage, "i");
						textView.setText(spannableString);
						textView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										PhotoActivity.class);
								intent.putExtra("url", imageUri);
								mContext.startActivity(intent);
							}
						});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Returns null for empty text; otherwise one ImageSpan covers the whole text, so the bitmap
	 * replaces every character of it.
	 */
	private SpannableString addPicture(Bitmap bitmap, String spannableString) {
		SpannableString spannable = null;
		if (TextUtils.isEmpty(spannableString)) {
			// nothing to attach the image to
		} else {
			ImageSpan span = new ImageSpan(mContext, bitmap);
			spannable = new SpannableString(spannableString);
			spannable.setSpan(span, 0, spannableString.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * A timestamp from an earlier year gives only the four-digit year followed by 年; one from the
	 * current year gives "MM/dd HH:mm:ss", the formatted date minus its "yyyy/" prefix.
	 */
	private String getFormatedDateTime(long dateTime) {
		SimpleDateFormat sDateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		String date = sDateFormat.format(new Date(dateTime));

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		// The creation year is read from the first four characters of the formatted string and
		// compared with the current year from the default Calendar.
		int createYear = Integer.parseInt(date.substring(0, 4));
		if (createYear != year) {
			return createYear + "年";
		} else {
			return date.substring(5);
		}
	}

	public static boolean isHttpImg(String imgUrl) {
		// Only the first four characters are compared, so both http and https URLs match; the
		// string must have at least four characters.
		return imgUrl.substring(0, 4).equals("http");
	}

	static class ViewHolder {
		public TextView dateTxt;
		public TextView messageTxt;
		public ImageView userIcon;
		public TextView sendStatus;
	}
}
