/*
 * Turns one theme description in JSON into packed ARGB color ints, integer sizes and a few
 * strings, which callers read back through public fields or getters. parserJson walks the
 * top-level object one section at a time. It fetches each nested JSONObject and passes its color
 * entries to array2color, which turns an [r, g, b, alpha] array into one int. Each section's
 * values go into a static holder class that is created once with the RedditStyle and filled in
 * place, so parserJson only overwrites values. Missing colors become opaque gray, missing numbers
 * 0 and missing strings null, apart from a few explicit defaults noted below.
 */
package com.dalvonix.reddit.api.bean;

import android.graphics.Color;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * One parsed theme. Values can be changed directly through the public fields or through the
 * accessors; both read and write the same storage.
 */
public class RedditStyle {
    //名称
    public String name;
    /**
     * name_cn and key are read from top-level strings of the same names. fastjson's getString
     * leaves a field null when its key is absent.
     */
    public String name_cn;
    public String key;
    /**
     * parserJson never sets this flag, so it stays false on a new instance until code assigns it
     * or calls setCurrStyle.
     */
    public boolean currStyle;
    //颜色
    //导航条
    public int navigationBarTintColor;
    //工具栏
    public int toolbarTintColor;
    //Tab标签文字
    public int tabTintColor;
    //Tab标签条
    public int tabBarTintColor;

    //Tab Strip
    public TabStrip tabStrip = new TabStrip();
    //Tab Round
    public TabRound tabRound = new TabRound();
    //Story Cell
    public StoryCellStyle storyCellStyle = new StoryCellStyle();
    //Question
    public QuestionStyle questionStyle = new QuestionStyle();
    //Add Comment Button
    public AddCommentButton addCommentButton = new AddCommentButton();
    //Answer
    public AnswerStyle answerStyle = new AnswerStyle();
    //Comment Story
    public CommentStoryStyle commentStoryStyle = new CommentStoryStyle();
    //comment story item
    public CommentStoryItemStyle commentStoryItemStyle = new CommentStoryItemStyle();
    //Comment
    public CommentStyle commentStyle = new CommentStyle();
    //Cell Menu
    public CellMenuStyle cellMenuStyle = new CellMenuStyle();

    //View背景
    public int viewBackgroundColor;
    //用户
    public int authorColor;
    //默认点
    public int pointsColor;
    /**
     * The default, likes and dislikes colors each come from the "color" entry of their own
     * top-level object. A missing entry yields opaque gray, not 0.
     */
    public int pointsDefaultColor;
    public int pointsLikesColor;
    public int pointsDislikesColor;
    //发表时间
    public int createdColor;
    //评论信息文字
    public int commentInfoTextColor;
    //评论气泡
    public int commentBubbleColor;

    /**
     * Builds a packed ARGB int from jObject[key], which is expected to be a four-element array in
     * the order red, green, blue, alpha. The three color channels are integers and alpha is a
     * fraction. jObject must be non-null, because containsKey is called on it directly; this is
     * why every section that parserJson passes here must exist in the input.
     */
    private static int array2color(JSONObject jObject,String key){
        // This fallback (alpha FF, each channel 0x88) is returned whenever the key is missing or
        // maps to null, so an absent color draws as opaque gray rather than transparent.
        int color = 0xFF888888;
        // The key check lets a section leave out any color without an exception; the caller still
        // gets the gray fallback.
        if(jObject.containsKey(key)){
            JSONArray colors = jObject.getJSONArray(key);
            // A key that is present with a JSON null value makes getJSONArray return null. This
            // check keeps that case on the gray fallback as well.
            if(colors!=null){
                // Alpha is scaled from a fraction to 0..255 and truncated by the int cast. For
                // example, [255, 128, 0, 0.5] gives alpha (int)(0.5 * 255) = (int)127.5 = 127 =
                // 0x7F, and Color.argb packs (a<<24)|(r<<16)|(g<<8)|b = 0x7FFF8000. An alpha of
                // 1.0 gives 0xFF, fully opaque.
                color = Color.argb((int) (colors.getFloatValue(3) * 0xFF), colors.getIntValue(0), colors.getIntValue(1),
                        colors.getIntValue(2));
            }
        }
        return color;
    }

    /**
     * Fills this instance from a theme object. Every section read with getJSONObject and then used
     * without a containsKey guard must be present, or a NullPointerException follows. The two
     * guarded ones, commentStoryItemStyle and commentBubbleColor, are optional. The method only
     * assigns and never resets, so calling it twice on one instance leaves optional values from
     * the first call in place when the second input leaves them out.
     */
    public void parserJson(JSONObject jObject) {
        // Strings are stored as given, and null if absent; they are not checked for emptiness.
        name = jObject.getString("name");
        name_cn = jObject.getString("name_cn");
        key = jObject.getString("key");
        //颜色
        //导航条
        JSONObject navigationBarTintColor = jObject.getJSONObject("navigationBarTintColor");
        // The four bar and tab tint sections all share the shape { "color": [r, g, b, alpha] }, so
        // the same "color" key is read from each one.
        this.navigationBarTintColor = array2color(navigationBarTintColor,"color");
        //工具栏
        JSONObject toolbarTintColor = jObject.getJSONObject("toolbarTintColor");
        this.toolbarTintColor = array2color(toolbarTintColor,"color");
        //Tab标签文字
        JSONObject tabTintColor = jObject.getJSONObject("tabTintColor");
        this.tabTintColor = array2color(tabTintColor,"color");
        //Tab标签条
        JSONObject tabBarTintColor = jObject.getJSONObject("tabBarTintColor");
        this.tabBarTintColor  = array2color(tabBarTintColor,"color");

        //Tab Strip
        JSONObject tabStrip = jObject.getJSONObject("tabStrip");
        // The explicit branch gives the same 0xFF888888 that array2color would already return for
        // a missing key, so both paths agree.
        if(tabStrip.containsKey("border_color")){
            this.tabStrip.border_color = array2color(tabStrip,"border_color");
        }else {
            this.tabStrip.border_color = 0xFF888888;
        }
        if(tabStrip.containsKey("border_width")){
            // border_width is the one integer with a nonzero default: 1 when the key is absent,
            // where getIntValue elsewhere would give 0.
            this.tabStrip.border_width = tabStrip.getIntValue("border_width");
        }else{
            this.tabStrip.border_width = 1;
        }


        // These tabStrip colors have no guard of their own and rely on array2color's gray fallback
        // when a key is missing.
        this.tabStrip.text_color = array2color(tabStrip,"text_color");
        this.tabStrip.text_shadow_color = array2color(tabStrip,"text_shadow_color");
        // fill_style_type is kept as a raw string, null when absent. Nothing here checks its
        // value, and both gradient pairs below are parsed no matter what it says.
        this.tabStrip.fill_style_type = tabStrip.getString("fill_style_type");
        this.tabStrip.gloss_gradient_start_color = array2color(tabStrip,"gloss_gradient_start_color");
        this.tabStrip.gloss_gradient_end_color = array2color(tabStrip,"gloss_gradient_end_color");
        this.tabStrip.linear_gradient_start_color = array2color(tabStrip,"linear_gradient_start_color");
        this.tabStrip.linear_gradient_end_color = array2color(tabStrip,"linear_gradient_end_color");
        this.tabStrip.shadow_color = array2color(tabStrip,"shadow_color");
        // shadow_blur and the show_offset pair use getIntValue, which returns 0 for a missing key,
        // so an absent shadow setting reads as zero blur and zero offset.
        this.tabStrip.shadow_blur = tabStrip.getIntValue("shadow_blur");
        this.tabStrip.show_offset_width = tabStrip.getIntValue("show_offset_width");
        this.tabStrip.show_offset_height = tabStrip.getIntValue("show_offset_height");

        //Tab Round
        JSONObject tabRound = jObject.getJSONObject("tabRound");
        // tabRound has separate normal and selected text colors and shadow offsets. Each color
        // falls back to gray and each offset to 0 on its own.
        this.tabRound.fill_color = array2color(tabRound,"fill_color");
        this.tabRound.text_color  = array2color(tabRound,"text_color");
        this.tabRound.text_shadow_color  = array2color(tabRound,"text_shadow_color");
        this.tabRound.text_shadow_offset_width = tabRound.getIntValue("text_shadow_offset_width");
        this.tabRound.text_shadow_offset_height = tabRound.getIntValue("text_shadow_offset_height");
        this.tabRound.selected_text_color  = array2color(tabRound,"selected_text_color");
        this.tabRound.selected_text_shadow_color  = array2color(tabRound,"selected_text_shadow_color");
        this.tabRound.selected_text_shadow_offset_width = tabRound.getIntValue("selected_text_shadow_offset_width");
        this.tabRound.selected_text_shadow_offset_height = tabRound.getIntValue("selected_text_shadow_offset_height");
        this.tabRound.shadow_color  = array2color(tabRound,"shadow_color");
        this.tabRound.shadow_blur = tabRound.getIntValue("shadow_blur");
        this.tabRound.show_offset_width = tabRound.getIntValue("show_offset_width");
        this.tabRound.show_offset_height = tabRound.getIntValue("show_offset_height");
        // corner_round_radius is a raw integer from the JSON with no unit conversion here; 0 if
        // absent.
        this.tabRound.corner_round_radius = tabRound.getIntValue("corner_round_radius");



        //Story cell
        JSONObject storyCellStyle = jObject.getJSONObject("storyCellStyle");
        // Story cell colors follow the same fallback rules. title_color, points_color and
        // selected_color are read from this section, not from the top-level points colors further
        // down.
        this.storyCellStyle.border_color = array2color(storyCellStyle,"border_color");
        this.storyCellStyle.border_width = storyCellStyle.getIntValue("border_width");
        this.storyCellStyle.fill_style_type = storyCellStyle.getString("fill_style_type");
        this.storyCellStyle.gloss_gradient_start_color = array2color(storyCellStyle,"gloss_gradient_start_color");
        this.storyCellStyle.gloss_gradient_end_color = array2color(storyCellStyle,"gloss_gradient_end_color");
        this.storyCellStyle.linear_gradient_start_color = array2color(storyCellStyle,"linear_gradient_start_color");
        this.storyCellStyle.linear_gradient_end_color = array2color(storyCellStyle,"linear_gradient_end_color");
        this.storyCellStyle.shadow_color = array2color(storyCellStyle,"shadow_color");
        this.storyCellStyle.shadow_blur = storyCellStyle.getIntValue("shadow_blur");
        this.storyCellStyle.shadow_offset_width = storyCellStyle.getIntValue("shadow_offset_width");
        this.storyCellStyle.shadow_offset_height = storyCellStyle.getIntValue("shadow_offset_height");
        this.storyCellStyle.title_color = array2color(storyCellStyle,"title_color");
        this.storyCellStyle.points_color = array2color(storyCellStyle,"points_color");
        // selected_color, like the other colors, is gray when missing, so a theme that leaves it
        // out still gets a visible selection tint.
        this.storyCellStyle.selected_color = array2color(storyCellStyle,"selected_color");

        //Question
        JSONObject questionStyle = jObject.getJSONObject("questionStyle");
        // The question section adds bubble geometry on top of the usual text, border, fill and
        // shadow fields.
        this.questionStyle.text_color =array2color(questionStyle,"text_color");
        this.questionStyle.text_shadow_color =array2color(questionStyle,"text_shadow_color");
        this.questionStyle.border_color =array2color(questionStyle,"border_color");
        this.questionStyle.border_width = questionStyle.getIntValue("border_width");
        this.questionStyle.fill_style_type = questionStyle.getString("fill_style_type");
        this.questionStyle.gloss_gradient_start_color =array2color(questionStyle,"gloss_gradient_start_color");
        this.questionStyle.gloss_gradient_end_color =array2color(questionStyle,"gloss_gradient_end_color");
        this.questionStyle.linear_gradient_start_color =array2color(questionStyle,"linear_gradient_start_color");
        this.questionStyle.linear_gradient_end_color =array2color(questionStyle,"linear_gradient_end_color");
        this.questionStyle.shadow_color =array2color(questionStyle,"shadow_color");
        this.questionStyle.shadow_blur = questionStyle.getIntValue("shadow_blur");
        this.questionStyle.shadow_offset_width = questionStyle.getIntValue("shadow_offset_width");
        this.questionStyle.shadow_offset_height = questionStyle.getIntValue("shadow_offset_height");
        // The five bubble values are stored as given; a missing one reads as 0.
        this.questionStyle.bubble_round_radius = questionStyle.getIntValue("bubble_round_radius");
        this.questionStyle.bubble_point_location = questionStyle.getIntValue("bubble_point_location");
        this.questionStyle.bubble_point_angle = questionStyle.getIntValue("bubble_point_angle");
        this.questionStyle.bubble_point_size_width = questionStyle.getIntValue("bubble_point_size_width");
        this.questionStyle.bubble_point_size_height = questionStyle.getIntValue("bubble_point_size_height");

        //Add Comment Button
        JSONObject addCommentButton = jObject.getJSONObject("addCommentButton");
        // text_font_size is an integer from getIntValue; a missing key gives size 0, with no
        // fallback.
        this.addCommentButton.text_font_size = addCommentButton.getIntValue("text_font_size");
        this.addCommentButton.text_color = array2color(addCommentButton,"text_color");
        this.addCommentButton.text_shadow_color = array2color(addCommentButton,"text_shadow_color");
        this.addCommentButton.border_color = array2color(addCommentButton,"border_color");
        this.addCommentButton.border_width = addCommentButton.getIntValue("border_width");
        this.addCommentButton.fill_style_type = addCommentButton.getString("fill_style_type");
        this.addCommentButton.gloss_gradient_start_color = array2color(addCommentButton,"gloss_gradient_start_color");
        this.addCommentButton.gloss_gradient_end_color = array2color(addCommentButton,"gloss_gradient_end_color");
        this.addCommentButton.linear_gradient_start_color = array2color(addCommentButton,"linear_gradient_start_color");
        this.addCommentButton.linear_gradient_end_color = array2color(addCommentButton,"linear_gradient_end_color");
        this.addCommentButton.corner_round_radius = addCommentButton.getIntValue("corner_round_radius");
        this.addCommentButton.shadow_color = array2color(addCommentButton,"shadow_color");
        this.addCommentButton.shadow_blur = addCommentButton.getIntValue("shadow_blur");
        // This section is read from show_offset_width/height keys into fields of the same names,
        // while the answer, comment and cell menu sections use shadow_offset_* keys. A theme file
        // has to use the matching spelling for each section.
        this.addCommentButton.show_offset_width = addCommentButton.getIntValue("show_offset_width");
        this.addCommentButton.show_offset_height = addCommentButton.getIntValue("show_offset_height");

        //Answer
        JSONObject answerStyle = jObject.getJSONObject("answerStyle");
        // The answer section has the same layout as commentStoryStyle below, with a corner radius
        // and no bubble fields.
        this.answerStyle.text_color =array2color(answerStyle,"text_color");
        this.answerStyle.text_shadow_color =array2color(answerStyle,"text_shadow_color");
        this.answerStyle.border_color =array2color(answerStyle,"border_color");
        this.answerStyle.border_width = answerStyle.getIntValue("border_width");
        this.answerStyle.fill_style_type = answerStyle.getString("fill_style_type");
        this.answerStyle.gloss_gradient_start_color =array2color(answerStyle,"gloss_gradient_start_color");
        this.answerStyle.gloss_gradient_end_color =array2color(answerStyle,"gloss_gradient_end_color");
        this.answerStyle.linear_gradient_start_color =array2color(answerStyle,"linear_gradient_start_color");
        this.answerStyle.linear_gradient_end_color =array2color(answerStyle,"linear_gradient_end_color");
        this.answerStyle.corner_round_radius = answerStyle.getIntValue("corner_round_radius");
        this.answerStyle.shadow_color =array2color(answerStyle,"shadow_color");
        this.answerStyle.shadow_blur = answerStyle.getIntValue("shadow_blur");
        this.answerStyle.shadow_offset_width = answerStyle.getIntValue("shadow_offset_width");
        this.answerStyle.shadow_offset_height = answerStyle.getIntValue("shadow_offset_height");

        //Comment Story
        JSONObject commentStoryStyle = jObject.getJSONObject("commentStoryStyle");
        // Comment story fields are read one for one from keys matching their field names.
        this.commentStoryStyle.text_color =array2color(commentStoryStyle,"text_color");
        this.commentStoryStyle.text_shadow_color =array2color(commentStoryStyle,"text_shadow_color");
        this.commentStoryStyle.border_color =array2color(commentStoryStyle,"border_color");
        this.commentStoryStyle.border_width = commentStoryStyle.getIntValue("border_width");
        this.commentStoryStyle.fill_style_type = commentStoryStyle.getString("fill_style_type");
        this.commentStoryStyle.gloss_gradient_start_color =array2color(commentStoryStyle,"gloss_gradient_start_color");
        this.commentStoryStyle.gloss_gradient_end_color =array2color(commentStoryStyle,"gloss_gradient_end_color");
        this.commentStoryStyle.linear_gradient_start_color =array2color(commentStoryStyle,"linear_gradient_start_color");
        this.commentStoryStyle.linear_gradient_end_color =array2color(commentStoryStyle,"linear_gradient_end_color");
        this.commentStoryStyle.corner_round_radius = commentStoryStyle.getIntValue("corner_round_radius");
        this.commentStoryStyle.shadow_color =array2color(commentStoryStyle,"shadow_color");
        this.commentStoryStyle.shadow_blur = commentStoryStyle.getIntValue("shadow_blur");
        this.commentStoryStyle.shadow_offset_width = commentStoryStyle.getIntValue("shadow_offset_width");
        this.commentStoryStyle.shadow_offset_height = commentStoryStyle.getIntValue("shadow_offset_height");

        //comment story item
        if(jObject.containsKey("commentStoryItemStyle")) {
            // Reached only when commentStoryItemStyle is present. When it is absent, the three
            // fields keep their earlier values, which on a fresh instance are 0; as a color, 0 is
            // fully transparent.
            JSONObject commentStoryItemStyle = jObject.getJSONObject("commentStoryItemStyle");
            this.commentStoryItemStyle.border_color = array2color(commentStoryItemStyle, "border_color");
            this.commentStoryItemStyle.border_color2 = array2color(commentStoryItemStyle, "border_color2");
            // border_margin is a plain integer, 0 when missing.
            this.commentStoryItemStyle.border_margin = commentStoryItemStyle.getIntValue("border_margin");
        }
        //Comment
        JSONObject commentStyle = jObject.getJSONObject("commentStyle");
        // The comment section is read like the answer section, plus level_line_color at the end.
        this.commentStyle.border_color =array2color(commentStyle,"border_color");
        this.commentStyle.border_width = commentStyle.getIntValue("border_width");
        this.commentStyle.fill_style_type = commentStyle.getString("fill_style_type");
        this.commentStyle.gloss_gradient_start_color =array2color(commentStyle,"gloss_gradient_start_color");
        this.commentStyle.gloss_gradient_end_color =array2color(commentStyle,"gloss_gradient_end_color");
        this.commentStyle.linear_gradient_start_color =array2color(commentStyle,"linear_gradient_start_color");
        this.commentStyle.linear_gradient_end_color =array2color(commentStyle,"linear_gradient_end_color");
        this.commentStyle.corner_round_radius = commentStyle.getIntValue("corner_round_radius");
        this.commentStyle.shadow_color =array2color(commentStyle,"shadow_color");
        this.commentStyle.shadow_blur = commentStyle.getIntValue("shadow_blur");
        this.commentStyle.shadow_offset_width = commentStyle.getIntValue("shadow_offset_width");
        this.commentStyle.shadow_offset_height = commentStyle.getIntValue("shadow_offset_height");
        // Like the tabStrip border, a missing level_line_color is set explicitly to the same gray
        // that array2color would return.
        if(commentStyle.containsKey("level_line_color")){
            this.commentStyle.level_line_color = array2color(commentStyle,"level_line_color");
        }else{
            this.commentStyle.level_line_color = 0xFF888888;
        }

        //Cell Menu
        JSONObject cellMenuStyle = jObject.getJSONObject("cellMenuStyle");
        // The cell menu section mirrors the question section field for field, including the bubble
        // geometry.
        this.cellMenuStyle.text_color =array2color(cellMenuStyle,"text_color");
        this.cellMenuStyle.text_shadow_color =array2color(cellMenuStyle,"text_shadow_color");
        this.cellMenuStyle.border_color =array2color(cellMenuStyle,"border_color");
        this.cellMenuStyle.border_width = cellMenuStyle.getIntValue("border_width");
        this.cellMenuStyle.fill_style_type = cellMenuStyle.getString("fill_style_type");
        this.cellMenuStyle.gloss_gradient_start_color =array2color(cellMenuStyle,"gloss_gradient_start_color");
        this.cellMenuStyle.gloss_gradient_end_color =array2color(cellMenuStyle,"gloss_gradient_end_color");
        this.cellMenuStyle.linear_gradient_start_color =array2color(cellMenuStyle,"linear_gradient_start_color");
        this.cellMenuStyle.linear_gradient_end_color =array2color(cellMenuStyle,"linear_gradient_end_color");
        this.cellMenuStyle.bubble_round_radius = cellMenuStyle.getIntValue("bubble_round_radius");
        this.cellMenuStyle.shadow_color =array2color(cellMenuStyle,"shadow_color");
        this.cellMenuStyle.shadow_blur = cellMenuStyle.getIntValue("shadow_blur");
        this.cellMenuStyle.shadow_offset_width = cellMenuStyle.getIntValue("shadow_offset_width");
        this.cellMenuStyle.shadow_offset_height = cellMenuStyle.getIntValue("shadow_offset_height");
        // The bubble point values are copied as integers without range checks; a missing key gives
        // 0.
        this.cellMenuStyle.bubble_point_location = cellMenuStyle.getIntValue("bubble_point_location");
        this.cellMenuStyle.bubble_point_angle = cellMenuStyle.getIntValue("bubble_point_angle");
        this.cellMenuStyle.bubble_point_size_width = cellMenuStyle.getIntValue("bubble_point_size_width");
        this.cellMenuStyle.bubble_point_size_height = cellMenuStyle.getIntValue("bubble_point_size_height");

        //View背景
        JSONObject viewBackgroundColor = jObject.getJSONObject("viewBackgroundColor");
        // The remaining top-level colors each use the single-"color" object shape read through
        // array2color. Each object must exist, but its "color" entry may be missing.
        this.viewBackgroundColor = array2color(viewBackgroundColor,"color");
        //用户
        JSONObject authorColor = jObject.getJSONObject("authorColor");
        this.authorColor = array2color(authorColor, "color");
        //默认点
        JSONObject pointsColor = jObject.getJSONObject("pointsColor");
        // pointsColor is a separate key from pointsDefaultColor, and both are parsed whenever
        // present.
        this.pointsColor = array2color(pointsColor, "color");
        JSONObject pointsDefaultColor = jObject.getJSONObject("pointsDefaultColor");
        this.pointsDefaultColor = array2color(pointsDefaultColor, "color");
        JSONObject pointsLikesColor = jObject.getJSONObject("pointsLikesColor");
        this.pointsLikesColor = array2color(pointsLikesColor, "color");
        JSONObject pointsDislikesColor = jObject.getJSONObject("pointsDislikesColor");
        this.pointsDislikesColor = array2color(pointsDislikesColor, "color");
        JSONObject createdColor = jObject.getJSONObject("createdColor");
        this.createdColor = array2color(createdColor, "color");
        //评论信息文字
        JSONObject commentInfoTextColor = jObject.getJSONObject("commentInfoTextColor");
        this.commentInfoTextColor = array2color(commentInfoTextColor, "color");
        //评论气泡
        if(jObject.containsKey("commentBubbleColor")) {
            // commentBubbleColor is the only optional single-color section. When it is absent the
            // field is not touched, so it keeps its earlier value, which is 0 (transparent) on a
            // new instance.
            JSONObject commentBubbleColor = jObject.getJSONObject("commentBubbleColor");
            this.commentBubbleColor = array2color(commentBubbleColor, "color");
        }
    }

    /**
     * Returns the flag that only setCurrStyle or a direct field write can change.
     */
    public boolean isCurrStyle() {
        return currStyle;
    }

    public void setCurrStyle(boolean currStyle) {
        this.currStyle = currStyle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName_cn() {
        return name_cn;
    }

    public void setName_cn(String name_cn) {
        this.name_cn = name_cn;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNavigationBarTintColor() {
        return navigationBarTintColor;
    }

    /**
     * Expects a packed ARGB int of the kind array2color produces; the value is stored without
     * conversion.
     */
    public void setNavigationBarTintColor(int navigationBarTintColor) {
        this.navigationBarTintColor = navigationBarTintColor;
    }

    public int getToolbarTintColor() {
        return toolbarTintColor;
    }

    public void setToolbarTintColor(int toolbarTintColor) {
        this.toolbarTintColor = toolbarTintColor;
    }

    public int getTabTintColor() {
        return tabTintColor;
    }

    public void setTabTintColor(int tabTintColor) {
        this.tabTintColor = tabTintColor;
    }

    public int getTabBarTintColor() {
        return tabBarTintColor;
    }

    public void setTabBarTintColor(int tabBarTintColor) {
        this.tabBarTintColor = tabBarTintColor;
    }

    /**
     * Returns the live holder rather than a copy, so edits through it change this style.
     * parserJson writes into whichever holder is set at the moment it runs.
     */
    public TabStrip getTabStrip() {
        return tabStrip;
    }

    /**
     * Replaces the holder that parserJson fills. A null here makes any later parserJson throw when
     * it assigns into tabStrip; the other holder setters below follow the same rule.
     */
    public void setTabStrip(TabStrip tabStrip) {
        this.tabStrip = tabStrip;
    }

    public TabRound getTabRound() {
        return tabRound;
    }

    public void setTabRound(TabRound tabRound) {
        this.tabRound = tabRound;
    }

    public StoryCellStyle getStoryCellStyle() {
        return storyCellStyle;
    }

    public void setStoryCellStyle(StoryCellStyle storyCellStyle) {
        this.storyCellStyle = storyCellStyle;
    }

    public QuestionStyle getQuestionStyle() {
        return questionStyle;
    }

    public void setQuestionStyle(QuestionStyle questionStyle) {
        this.questionStyle = questionStyle;
    }

    public AddCommentButton getAddCommentButton() {
        return addCommentButton;
    }

    public void setAddCommentButton(AddCommentButton addCommentButton) {
        this.addCommentButton = addCommentButton;
    }

    public AnswerStyle getAnswerStyle() {
        return answerStyle;
    }

    public void setAnswerStyle(AnswerStyle answerStyle) {
        this.answerStyle = answerStyle;
    }

    public CommentStoryStyle getCommentStoryStyle() {
        return commentStoryStyle;
    }

    public void setCommentStoryStyle(CommentStoryStyle commentStoryStyle) {
        this.commentStoryStyle = commentStoryStyle;
    }

    public CommentStyle getCommentStyle() {
        return commentStyle;
    }

    public void setCommentStyle(CommentStyle commentStyle) {
        this.commentStyle = commentStyle;
    }

    public CellMenuStyle getCellMenuStyle() {
        return cellMenuStyle;
    }

    public void setCellMenuStyle(CellMenuStyle cellMenuStyle) {
        this.cellMenuStyle = cellMenuStyle;
    }

    /**
     * The background color packed by array2color, gray if the section had no "color" entry.
     */
    public int getViewBackgroundColor() {
        return viewBackgroundColor;
    }

    public void setViewBackgroundColor(int viewBackgroundColor) {
        this.viewBackgroundColor = viewBackgroundColor;
    }

    public int getAuthorColor() {
        return authorColor;
    }

    public void setAuthorColor(int authorColor) {
        this.authorColor = authorColor;
    }

    public int getPointsColor() {
        return pointsColor;
    }

    public void setPointsColor(int pointsColor) {
        this.pointsColor = pointsColor;
    }

    public int getPointsDefaultColor() {
        return pointsDefaultColor;
    }

    public void setPointsDefaultColor(int pointsDefaultColor) {
        this.pointsDefaultColor = pointsDefaultColor;
    }

    public int getPointsLikesColor() {
        return pointsLikesColor;
    }

    public void setPointsLikesColor(int pointsLikesColor) {
        this.pointsLikesColor = pointsLikesColor;
    }

    public int getPointsDislikesColor() {
        return pointsDislikesColor;
    }

    public void setPointsDislikesColor(int pointsDislikesColor) {
        this.pointsDislikesColor = pointsDislikesColor;
    }

    public int getCreatedColor() {
        return createdColor;
    }

    public void setCreatedColor(int createdColor) {
        this.createdColor = createdColor;
    }

    public int getCommentInfoTextColor() {
        return commentInfoTextColor;
    }

    public void setCommentInfoTextColor(int commentInfoTextColor) {
        this.commentInfoTextColor = commentInfoTextColor;
    }

    /**
     * Returns 0 when no theme loaded into this instance has provided commentBubbleColor.
     */
    public int getCommentBubbleColor() {
        return commentBubbleColor;
    }

    public void setCommentBubbleColor(int commentBubbleColor) {
        this.commentBubbleColor = commentBubbleColor;
    }

    /**
     * Plain holder for the cell menu section. Color fields hold packed ARGB from array2color,
     * other ints hold raw JSON numbers, and fill_style_type holds the raw string.
     */
    public static class CellMenuStyle {
        public int text_color;
        public int text_shadow_color;
        public int border_color;
        public int border_width;
        public String fill_style_type;
        public int gloss_gradient_start_color;
        public int gloss_gradient_end_color;
        public int linear_gradient_start_color;
        public int linear_gradient_end_color;
        public int bubble_round_radius;
        public int shadow_color;
        public int shadow_blur;
        public int shadow_offset_width;
        public int shadow_offset_height;
        public int bubble_point_location;
        public int bubble_point_angle;
        public int bubble_point_size_width;
        public int bubble_point_size_height;
    }

    /**
     * Holder for comment cell styling. level_line_color defaults to gray when the key is absent,
     * while the other colors default to gray through array2color.
     */
    public static class CommentStyle {
        public int border_color;
        public int border_width;
        public String fill_style_type;
        public int gloss_gradient_start_color;
        public int gloss_gradient_end_color;
        public int linear_gradient_start_color;
        public int linear_gradient_end_color;
        public int corner_round_radius;
        public int shadow_color;
        public int shadow_blur;
        public int shadow_offset_width;
        public int shadow_offset_height;
        /**
         * Filled by the guarded branch in parserJson, so it is gray rather than 0 when the theme
         * leaves it out.
         */
        public int level_line_color;
    }
    /**
     * Holder for the optional commentStoryItemStyle section. It keeps default zeros unless that
     * section is present.
     */
    public static class CommentStoryItemStyle{
        public int border_color;
        public int border_color2;
        public int border_margin;
    }
    /**
     * Same shape as AnswerStyle; filled from the commentStoryStyle object.
     */
    public static class CommentStoryStyle {
        public int text_color;
        public int text_shadow_color;
        public int border_color;
        public int border_width;
        public String fill_style_type;
        public int gloss_gradient_start_color;
        public int gloss_gradient_end_color;
        public int linear_gradient_start_color;
        public int linear_gradient_end_color;
        public int corner_round_radius;
        public int shadow_color;
        public int shadow_blur;
        public int shadow_offset_width;
        public int shadow_offset_height;
    }

    /**
     * Filled from answerStyle. Its shadow offsets come from shadow_offset_* keys.
     */
    public static class AnswerStyle {
        public int text_color;
        public int text_shadow_color;
        public int border_color;
        public int border_width;
        public String fill_style_type;
        public int gloss_gradient_start_color;
        public int gloss_gradient_end_color;
        public int linear_gradient_start_color;
        public int linear_gradient_end_color;
        public int corner_round_radius;
        public int shadow_color;
        public int shadow_blur;
        public int shadow_offset_width;
        public int shadow_offset_height;
    }

    /**
     * Holder for the add-comment button, the only section with a font size. Its shadow offsets are
     * the show_offset_* fields.
     */
    public static class AddCommentButton {
        public int text_font_size;
        public int text_color;
        public int text_shadow_color;
        public int border_color;
        public int border_width;
        public String fill_style_type;
        public int gloss_gradient_start_color;
        public int gloss_gradient_end_color;
        public int linear_gradient_start_color;
        public int linear_gradient_end_color;
        public int corner_round_radius;
        public int shadow_color;
        public int shadow_blur;
        public int show_offset_width;
        public int show_offset_height;
    }

    /**
     * Holder for the question bubble. Shares the bubble geometry fields with CellMenuStyle.
     */
    public static class QuestionStyle {
        public int text_color;
        public int text_shadow_color;
        public int border_color;
        public int border_width;
        public String fill_style_type;
        public int gloss_gradient_start_color;
        public int gloss_gradient_end_color;
        public int linear_gradient_start_color;
        public int linear_gradient_end_color;
        public int bubble_round_radius;
        public int shadow_color;
        public int shadow_blur;
        public int shadow_offset_width;
        public int shadow_offset_height;
        public int bubble_point_location;
        public int bubble_point_angle;
        public int bubble_point_size_width;
        public int bubble_point_size_height;
    }

    /**
     * Holder for story cells. Unlike the other section holders, it has no text shadow and no
     * corner radius; it has title, points and selected colors instead.
     */
    public static class StoryCellStyle {
        public int border_color;
        public int border_width;
        public String fill_style_type;
        public int gloss_gradient_start_color;
        public int gloss_gradient_end_color;
        public int linear_gradient_start_color;
        public int linear_gradient_end_color;
        public int shadow_color;
        public int shadow_blur;
        public int shadow_offset_width;
        public int shadow_offset_height;
        public int title_color;
        public int points_color;
        public int selected_color;
    }

    /**
     * Holder for the tab strip. border_color and border_width carry the explicit defaults from
     * parserJson (gray and 1).
     */
    public static class TabStrip {
        public int text_color;
        public int text_shadow_color;
        public int border_color;
        public int border_width;
        public int border_color1;
        public int border_width1;
        public String fill_style_type;
        public int gloss_gradient_start_color;
        public int gloss_gradient_end_color;
        public int linear_gradient_start_color;
        public int linear_gradient_end_color;
        public int shadow_color;
        public int shadow_blur;
        public int show_offset_width;
        public int show_offset_height;
    }

    /**
     * Holder for rounded tabs. It has no border or gradient fields, only one fill color plus
     * normal and selected text colors and their shadow offsets.
     */
    public static class TabRound {
        public int fill_color;
        public int text_color;
        public int text_shadow_color;
        public int text_shadow_offset_width;
        public int text_shadow_offset_height;
        public int selected_text_color;
        public int selected_text_shadow_color;
        public int selected_text_shadow_offset_width;
        public int selected_text_shadow_offset_height;
        public int corner_round_radius;
        public int shadow_color;
        public int shadow_blur;
        public int show_offset_width;
        public int show_offset_height;
    }
}
