/*
 * Maps a constitution code from 1 to 9 to a new single-entry map whose "info" value is a fixed
 * descriptive text. Each call builds its own HashMap. Any other code returns an empty map, not
 * null.
 */
package com.weltemex.health.common;

import java.util.HashMap;
import java.util.Map;

public class BodyTypeInfo {


	public static Map<String,String> getBodyInfo(int consitution) {
		Map<String,String> map = new HashMap<String,String>();
		// Codes outside 1 to 9, such as 0 or a negative number, match no case. The empty map then
		// gives null for get("info"), so callers must check for it.
		switch (consitution) {
		case 1 :
			// Every text uses the same layout: a heading ending in a full-width colon, then its
			// content, then a blank line. The five sections are body shape, common signs,
			// temperament, disease tendency and adaptability to surroundings.
			map.put( "info" , "形体特征：\n体形匀称健壮\n\n" +
					"常见表现：\n" +
					"面色、肤色润泽，头发稠密有光泽，目光有神，鼻色明阔，嗅觉、味觉正常。" +
					"唇色红润，不易疲劳。精力充沛，耐受寒热，睡眠良好，食欲良好。" +
					"大小便正常\n\n" +
					"心理特征：\n性格随和开朗\n\n" +
					"发病倾向：\n平时患病较少\n\n" +
					"对外界环境适应能力：\n对环境适应能力较强\n") ;
			// Each break is needed. Without them, control falls through, and every later put
			// overwrites "info"; code 1 would then end with the code 9 text.
			break ;
		case 2 :
			map.put( "info" , "形体特征：\n肌肉不健壮\n\n" + "常见表现：\n" +
					"总手脚发凉，胃脘部总伯冷，衣服比别人穿得多，耐受不了冬天寒冷，夏天耐受不了空调房间冷气，" +
					"喜欢安静，吃（喝）凉东西总会感不舒服，容易大便稀溏，小便颜色清量多\n\n" +
					"心理特征：\n性格多沉静、内向\n\n" +
					"发病倾向：\n发病多寒证，水饮证。易患泄泻、阳痿等\n\n" +
					"对外界环境适应能力：\n" +
					"不耐受寒邪，耐受夏季，不耐受冬季，易感受湿邪\n\n"
			);
			// This text ends with two newlines where most end with one. This matters if a caller
			// trims or joins the texts.
			break ;
		case 3 :
			map.put( "info" , "形体特征：\n体形瘦长\n\n" + "常见表现：\n" +
					"经常感觉身体、脸上发热耐受不了夏天暑热，皮肤干燥，经常感手脚心发热，" +
					"面颊潮红或偏红，常感眼睛干涩，经常口干咽燥，容易失眠，经常大便干结\n\n" +
					"心理特征：\n性情急躁，外向好动活泼\n\n" +
					"发病倾向：\n易患虚劳、失眠、咳嗽、糖尿病、闭经发热等\n\n" +
					"对外界环境适应能力：\n平时不耐暑热，干燥；耐受冬季不耐受夏季\n");
			break ;
		case 4 :
			map.put( "info" , "形体特征：\n肌肉松软不实\n\n" + "常见表现：\n" +
					"容易呼吸短促，接不上气；喜欢安静，不喜欢说话或者说话声音低弱，少气懒言，" +
					"易感冒，常出虚汗，常感疲乏无力\n\n" +
					"心理特征：\n性格内向，情绪不稳，胆小，不喜欢冒险\n\n" +
					"发病倾向：\n平时体质虚弱，易患感冒；或发病因抗病能力弱而难痊愈；易患内脏下垂；病后痊愈缓慢\n\n" +
					"对外界环境适应能力：\n不耐受寒邪、风邪、暑邪\n");
			break ;
		case 5 :
			map.put( "info" , "形体特征：\n体形肥胖，腹部肥满松软\n\n" + "常见表现：\n" +
					"出汗多而黏腻，手足心潮湿、多汗，常感肢体酸困沉重、面部经常有油腻感，" +
					"嘴里常有黏黏或甜腻的感觉，平时痰多\n\n" +
					"心理特征：\n性格温和，处事稳重，为人恭谦，多善忍耐\n\n" +
					"发病倾向：\n易患糖尿病、中风、眩晕、咳喘、痛风、高血压、冠心病等\n\n" +
					"对外界环境适应能力：\n对梅雨季节及湿环境适应能力差\n" );
			break ;
		case 6 :
			map.put( "info" , "形体特征：\n形体偏胖或消瘦\n\n" + "常见表现：\n" +
					"面部和鼻尖总油光发亮易生粉刺、疮疖常感口苦、口臭或嘴里有异味，" +
					"经常大便黏滞不爽，小便有发热感，尿色发黄，女性常带下色黄，男性阴囊总潮湿多汗 \n\n" +
					"心理特征：\n性格多急躁易怒\n\n" +
					"发病倾向：\n易患疮疖、 黄疸、火热等病证\n\n" +
					"对外界环境适应能力：\n对湿环境或气温偏高，尤其夏末秋初，湿热交蒸较难适应\n");
			break ;
		case 7 :
			map.put( "info" , "形体特征：\n胖瘦均见，瘦人居多\n\n" + "常见表现：\n" +
					"皮肤常不知不觉出现紫瘀斑( 皮下出血)；皮肤常干燥、粗糙，常常出现疼痛，面色晦暗或有色素沉着，" +
					"黄褐色斑块，眼眶经常黯，黑眼睛经常有红丝(充血)。 刷牙时牙龈容易出血\n\n" +
					"心理特征：\n容易烦躁，健忘，性情急躁\n\n" +
					"发病倾向：\n易患出血、症瘕、中风、胸痹等病\n\n" +
					"对外界环境适应能力：\n不耐受风邪、寒邪\n");
			break ;
		case 8 :
			map.put( "info" , "形体特征：\n形体瘦者多\n\n" + "常见表现：\n" +
					"常感闷闷乐、情绪低沉易紧张、焦虑不安，多愁善感或容易受惊吓，" +
					"常感乳房及两胁部胀痛，常有胸闷感觉，经常无缘无故地叹气，容易心慌、心跳快" +
					"喉部经常有堵塞感或异物感容易失眠\n\n" +
					"心理特征：\n性格内向不稳定，忧郁脆弱，敏感多疑\n\n" +
					"发病倾向：\n易患脏躁、失眠、抑郁症、神经官能症等\n\n" +
					"对外界环境适应能力：\n对精神刺激适应能力较差；不喜欢秋冬天和阴雨天\n" );
			break ;
		case 9 :
			map.put( "info" , "形体特征：\n无特殊，或有畸形或有先天生理缺陷\n\n" + "常见表现：\n" +
					"即使不感冒也经常鼻塞、打喷嚏、流鼻涕；容易患哮喘，容易对药物、食物、气味、花粉、季节过敏，" +
					"皮肤容易起荨麻疹或常因过敏出现紫红色瘀点、瘀斑皮肤，常抓红并出现抓痕\n\n" +
					"心理特征：\n无特殊\n\n" +
					"发病倾向：\n凡遗传性疾病者多表现亲代有相同疾病，或出生时即有缺陷；易出现药物过敏、花粉症、哮喘等过敏性疾病\n\n" +
					"对外界环境适应能力：\n适应能力差，过敏体质者对季节适应能力差，易引发宿疾\n" );
			break ;
		}
		return map;

	}
}
