package com.weltemex.health.common;

/** * 上传工具类 */ public class UploadUtil 
{ 

}
