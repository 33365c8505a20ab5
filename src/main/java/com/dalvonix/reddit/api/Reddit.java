/*
 * Gathers shared constants: request codes for starting activities, sort keys for story listings,
 * user listing actions, and a lookup from a sort button id to its sort key.
 */
package com.dalvonix.reddit.api;

import com.dalvonix.reddit.R;

public class Reddit {

    /**
     * The values 1 to 11 are each used once, and EMPTY is set to -1 apart from them.
     */
    public static class ARequest {

        public static final int POST_TO_CAMERA = 2;
        public static final int TO_LOGIN = 1;
        public static final int EMPTY = -1;
        public static final int POST_TO_ALBUMS = 3;
        public static final int POST_TO_IMAGEEDIT = 4;
        public static final int STORY_TO_COMMENT = 5;
        public static final int STORY_TO_VIEWPAGERCOMMENT = 6;
        public static final int POST_TO_CROP = 7;
        public static final int MyUserCenter_TO_EDIT = 8;
        public static final int BOARD_TO_CUSTOMIZE = 9;
        public static final int TO_ACCOUNTMANAGER = 10;
        public static final int FOLLOWERLIST_TO_OTHERUSERCENTER = 11;
    }

    public final static class TYPE {

        /**
         * EMPTY is what getTypeByBtnId returns for an id that matches no sort button.
         */
        public final static String EMPTY = "";
        public final static String HOT = "hot";
        public final static String NEW = "new";
        public final static String TOP = "top";
        public final static String CONTROVERSIAL = "controversial";
        /**
         * RANDOM is the one key whose value differs from its constant name.
         */
        public final static String RANDOM = "randomrising";
        public final static String TOPCOMMENTED = "topcommented";
    }

    public static class UserAction {

        public final static String SUBMITTED = "submitted";
        public final static String FRIENDS = "friends";
        public final static String LIKED = "liked";
        public final static String INVOLVED = "involved";
        public final static String SAVED = "saved";
    }
    /**
     * Maps one of six sort button ids to its key; for example, R.id.btn_random gives
     * "randomrising", and any other id gives TYPE.EMPTY.
     */
    public static  String getTypeByBtnId(int id){
        switch (id) {
        case R.id.btn_hot:
            return TYPE.HOT;
        case R.id.btn_new:
            return TYPE.NEW;
        case R.id.btn_controversial:
            return TYPE.CONTROVERSIAL;
        case R.id.btn_topcommented:
            return TYPE.TOPCOMMENTED;
        case R.id.btn_random:
            return TYPE.RANDOM;
        case R.id.btn_top:
            return TYPE.TOP;
        }
        return TYPE.EMPTY;
    } 
    
}
