/*
 * Turns questionnaire answers into one or two constitution group numbers, maps such a number to a
 * localized body-type name, copies a key-value map into the application's HealthMessageBean, and
 * counts 30-day periods between two times. getConstitution yields numbers 1 to 9, which match the
 * cases getBodyType resolves. getBodyType and setHealthMessage go through the MyApplication
 * singleton.
 */
package com.weltemex.health.common;

import com.weltemex.health.MyApplication;
import com.weltemex.health.R;
import com.weltemex.health.bean.HealthMessageBean;
import com.weltemex.health.bean.TestScore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AnalysisUtil {

	// 分析体质的方法
	public static List<Integer> getConstitution(
			Map<Integer, TestScore> testScoreList) {
		// 保存各体质的得分
		int[] score_array = new int[9];
		// Answers are fetched by key i for i from 0 to size-1, so keys must run from 0 without
		// gaps; a missing key gives null and getAnswer throws. The index ranges form nine groups:
		// 0-7, 8-14, 15-22, 23-30, 31-38, 39-44, 45-51, 52-58, and 59 onward. Each group's raw sum
		// is compared with the current top only at that group's last index, so groups of different
		// sizes are compared without normalizing.
		int topScore = 0;
		// 取最高分所在的位置
		int first = 0;
		// 取的第二个值
		int second = 0;
		for (int i = 0; i < testScoreList.size(); i++) {
			TestScore testScore = testScoreList.get(i);
			// 如果下标为1 2 3 4 6 7，则反向计分
			if (i < 8) {
				// Reverse-scored items add 6 minus the answer for answers 1 to 5, and any other
				// answer adds nothing; indices 0 and 5 add the raw answer instead.
				if (i == 1 || i == 2 || i == 3 || i == 4 || i == 6 || i == 7) {
					switch (testScore.getAnswer()) {
					case 1:
						score_array[0] += 5;
						break;
					case 2:
						score_array[0] += 4;
						break;
					case 3:
						score_array[0] += 3;
						break;
					case 4:
						score_array[0] += 2;
						break;
					case 5:
						score_array[0] += 1;
						break;
					}
				} else {
					score_array[0] += testScore.getAnswer();
				}
				// Group 1 always becomes the first leader, so first is 0 only when there are fewer
				// than 8 answers.
				if (i == 7) {
					topScore = score_array[0];
					first = 1;
				}

				// 取出第二位的判断
			} else if (i >= 8 && i < 15) {
				score_array[1] += testScore.getAnswer();
				// second is always 0 when group 2 finishes, so a tie sets it directly.
				if (i == 14) {
					if (topScore < score_array[1]) {
						topScore = score_array[1];
						first = 2;
						// A new leader clears any earlier tie, so a nonzero second always has the
						// same sum as the final leader. For example, group 1 with every answer 3
						// sums to 24, and group 2 answering 4,4,4,3,3,3,3 also sums to 24, giving
						// second 2. A group 3 sum of 30 would then make first 3 and clear second.
						second = 0;
					} else if (topScore == score_array[1]) {
						second = 2;
					}
				}
			} else if (i >= 15 && i < 23) {
				score_array[2] += testScore.getAnswer();
				if (i == 22) {
					if (topScore < score_array[2]) {
						topScore = score_array[2];
						first = 3;
						second = 0;
					} else if (topScore == score_array[2]) {
						// Only the earliest group that ties the leader is kept; later ties are
						// dropped.
						if (second == 0)
							second = 3;
					}
				}
			} else if (i >= 23 && i < 31) {
				score_array[3] += testScore.getAnswer();
				if (i == 30) {
					if (topScore < score_array[3]) {
						topScore = score_array[3];
						first = 4;
						second = 0;

					} else if (topScore == score_array[3]) {
						if (second == 0)
							second = 4;
					}
				}
			} else if (i >= 31 && i < 39) {
				score_array[4] += testScore.getAnswer();
				if (i == 38) {
					if (topScore < score_array[4]) {
						topScore = score_array[4];
						first = 5;
						second = 0;

					} else if (topScore == score_array[4]) {
						if (second == 0)
							second = 5;
					}
				}
			} else if (i >= 39 && i < 45) {
				score_array[5] += testScore.getAnswer();
				if (i == 44) {
					if (topScore < score_array[5]) {
						topScore = score_array[5];
						first = 6;
						second = 0;

					} else if (topScore == score_array[5]) {
						if (second == 0)
							second = 6;
					}
				}
			} else if (i >= 45 && i < 52) {
				score_array[6] += testScore.getAnswer();
				if (i == 51) {
					if (topScore < score_array[6]) {
						topScore = score_array[6];
						first = 7;
						second = 0;
					} else if (topScore == score_array[6]) {
						if (second == 0)
							second = 7;
					}
				}
			} else if (i >= 52 && i < 59) {
				score_array[7] += testScore.getAnswer();
				if (i == 58) {
					if (topScore < score_array[7]) {
						topScore = score_array[7];
						first = 8;
						second = 0;
					} else if (topScore == score_array[7]) {
						if (second == 0)
							second = 8;
					}
				}
			} else if (i >= 59) {
				score_array[8] += testScore.getAnswer();
				// Every index from 59 up adds to group 9, but it is compared only at index 65, so
				// with fewer than 66 answers group 9 can never lead or tie.
				if (i == 65) {
					if (topScore < score_array[8]) {
						topScore = score_array[8];
						first = 9;
						second = 0;
					} else if (topScore == score_array[8]) {
						if (second == 0)
							second = 9;
					}
				}
			}
		}
		List<Integer> listFlag = new ArrayList<Integer>();
		// The list always holds first, plus second when some group tied the leader.
		if (second != 0) {
			listFlag.add(first);
			listFlag.add(second);
		} else
			listFlag.add(first);
		return listFlag;
	}

	/**
	 * Numbers 1 to 9 map to string resources body1 to body9; any other number, such as 0 from a
	 * short answer set, returns null.
	 */
	public static String getBodyType(int constitutionNum) {
		String str = null;
		switch (constitutionNum) {
		case 1:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body1);
			break;
		case 2:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body2);
			break;
		case 3:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body3);
			break;
		case 4:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body4);
			break;
		case 5:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body5);
			break;
		case 6:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body6);
			break;
		case 7:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body7);
			break;
		case 8:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body8);
			break;
		case 9:
			str = MyApplication.getInstance().getResources()
					.getString(R.string.body9);
			break;

		}
		return str;
	}
	
	/**
	 * Keys birthday, gender, testMethod and userId are read unguarded, so a missing one throws
	 * NullPointerException. The other keys are skipped when absent, empty or the text "null".
	 * Present values are parsed, and non-numeric text throws NumberFormatException. The finished
	 * bean replaces the one held by MyApplication.
	 */
	public static void setHealthMessage(Map<String, Object> map){
		HealthMessageBean messageBean = new HealthMessageBean();
		messageBean.setBirthday(map.get("birthday").toString());
		if (map.get("name") != null
				&& !map.get("name").toString().equals("")
				&& !map.get("name").toString().equals("null")) {
			messageBean
					.setName(map.get("name").toString());
		}
		if (map.get("constitution") != null
				&& !map.get("constitution").toString()
						.equals("")
				&& !map.get("constitution").toString()
						.equals("null")) {
			messageBean.setConstitution(Integer
					.parseInt(map.get("constitution")
							.toString()));
		}
		if (map.get("constitution2") != null
				&& !map.get("constitution2").toString()
						.equals("")
				&& !map.get("constitution2").toString()
						.equals("null")) {
			messageBean.setConsitution2(Integer.parseInt(map.get("constitution2").toString()));
		}
		messageBean
				.setGender(map.get("gender").toString());
		if (map.get("healthAge") != null
				&& !map.get("healthAge").toString()
						.equals("")
				&& !map.get("healthAge").toString()
						.equals("null")) {
			messageBean.setHealthAge(Integer.parseInt(map
					.get("healthAge").toString()));
		}
		if (map.get("scale") != null
				&& !map.get("scale").toString()
						.equals("")
				&& !map.get("scale").toString()
						.equals("null")) {
			messageBean.setScale(Double.parseDouble(map
					.get("scale").toString()));
		}
		if (map.get("height") != null
				&& !map.get("height").toString()
						.equals("")
				&& !map.get("height").toString()
						.equals("null")) {
			messageBean.setHeight(Float.parseFloat(map
					.get("height").toString()));
		}
		if (map.get("target") != null
				&& !map.get("target").toString()
						.equals("")
				&& !map.get("target").toString()
						.equals("null")) {
			messageBean.setTarget(Integer.parseInt(map.get("target")
					.toString()));
		}
		messageBean.setTestMethod(map.get("testMethod")
				.toString());
		messageBean.setUserId(map.get("userId").toString());
		if (map.get("weight") != null
				&& !map.get("weight").toString()
						.equals("")
				&& !map.get("weight").toString()
						.equals("null")) {
			messageBean.setWeight(Float.parseFloat(map.get(
					"weight").toString()));
		}
		MyApplication.getInstance().setHealthMessage(messageBean);
	}
	
	/**
	 * Dividing start minus end by minus 30 days in milliseconds gives end minus start over 30
	 * days, truncated toward zero. For example, an end 65 days after the start gives 2, and an end
	 * before the start gives zero or a negative count.
	 */
	public static long getTimeRange(long timeStart,long timeEnd){
		long range = (timeStart - timeEnd)/(-30L * 24 * 60 * 60 * 1000);
		return range;
	}
}
