/*
 * Integer request codes, one for each target screen or action named in the comments. EMPTY (-1)
 * means no operation, and the positive codes run from 1 to 8 with no repeats.
 */
package com.dalvonix.conf;

public class ARequest {
    // 空操作
    public static final int EMPTY = -1;

    // 去登陆界面
    public static final int TO_LOGIN = 1;
    // 去摄像头拍照
    public static final int POST_TO_CAMERA = 2;
    // 去相册选择
    public static final int POST_TO_ALBUMS = 3;
    // 去评论界面
    public static final int STORY_TO_COMMENT = 4;
    // 发送图片界面，从图片本地选择返回界面，从图片上传用户头像页面
    public static final int POST_TO_CROP = 5;
    // 去编辑用户资料的页面
    public static final int MyUserCenter_TO_EDIT = 6;
    // 去风格管理页面
    public static final int TO_CUSTOMIZE = 7;
    // 去服务器管理页面
    public static final int TO_ACCOUNTMANAGER = 8;
}
