/*
 * Converts JSON response strings into board, message, user, tag, story and comment beans with
 * fastjson. Most list responses share one envelope: an object whose "data" holds a "children"
 * array of items, each with its own "data", plus "after" and "before" paging cursors. The public
 * methods read that envelope through getData, getChildrens, getAfter and getBefore, then wrap the
 * items in anonymous AbstractResultList subclasses that return the captured cursors. A story's
 * self text may itself be JSON, which parseSelfText splits into album, hybrid or picture content,
 * and each message's JSON body is parsed by a helper chosen from its subject. The one field, set
 * at construction, decides whether reply messages are kept.
 */
package com.dalvonix.reddit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.bean.Pic;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Comment;
import com.dalvonix.reddit.bean.Hybrid;
import com.dalvonix.reddit.bean.RedditMessage;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.bean.Tag;
import com.dalvonix.util.Utils;

import java.util.ArrayList;

public class JSONParser implements IResultParser{
    /**
     * When false, parseMessage(JSONObject) returns null for the comment_reply and post_reply
     * subjects, and parseMessage(String) then leaves those items out of its list.
     */
    private boolean isEnableOldMessage;
    public JSONParser(boolean isEnableOldMessage) {
        this.isEnableOldMessage = isEnableOldMessage;
    }
    /**
     * Fills the caller's list only when that list is empty, so calling again with an already
     * filled list changes nothing. The lock is this parser instance, so two threads sharing one
     * parser cannot both see an empty list and both append to it.
     */
    @Override
    public synchronized void parseBoard(ArrayList<Board> allBoards, String result) {
        // Input that fails verifyJSON returns silently and leaves the list untouched.
        if (!verifyJSON(result)) return;
        if(allBoards.isEmpty()){
            JSONObject json = JSON.parseObject(result);
            JSONArray childrens = getChildrens(json);
            if (childrens == null||childrens.isEmpty()) return;
                for(int i =0 ;i<childrens.size();i++){
                    JSONObject children = childrens.getJSONObject(i);
                    JSONObject data = getData(children);
                    Board board = new Board();
                    parserJson_board(board, data);
                    allBoards.add(board);
                }    
            }
    } 
    @Override
    public IResultList<RedditMessage> parseMessage(String result) {
        if (!verifyJSON(result)) return null;
        JSONObject json = JSON.parseObject(result);
        JSONArray childrens = getChildrens(json);
        final String after = getAfter(json);
        final String before = getBefore(json);
        IResultList<RedditMessage> messages = new AbstractResultList<RedditMessage>(){
            private static final long serialVersionUID = 1L;
            public String getAfter(){
                return after;
            }
            @Override
            public String getBefore() {
                return before;
            }
        };
        if(childrens!=null&&!childrens.isEmpty()){
            for(int i = 0;i<childrens.size();i++){
                JSONObject children = childrens.getJSONObject(i);
                JSONObject data = getData(children);
                RedditMessage rm = parseMessage(data);
                // Null results are skipped: reply messages while old messages are disabled, and
                // every comments_digest message.
                if (rm != null) messages.add(rm);
            }
        }
        return messages;
    }
    @Override
    public RedditUser parseUserPublic(String result) {
        if (!verifyJSON(result)) return null;
        RedditUser userPublic = new RedditUser();
        parseUserPublic(userPublic, JSON.parseObject(result));
        return userPublic;
    }
    @Override
    public IResultList<RedditUser> parseFollow(String result) {
        if (!verifyJSON(result)) return null;
        JSONObject json = JSON.parseObject(result);
        JSONArray childrens = getChildrens(json);
        if(childrens==null||childrens.isEmpty()) return null;
        final String after = getAfter(json);
        final String before = getBefore(json);
        IResultList<RedditUser> follows=new AbstractResultList<RedditUser>(){
            private static final long serialVersionUID = -1695727625942379441L;
            @Override
            public String getAfter(){
                return after;
            }
            @Override
            public String getBefore() {
                return before;
            }
        };
        for(int i = 0;i<childrens.size();i++){
            JSONObject children = childrens.getJSONObject(i);
            JSONObject data = getData(children);
            RedditUser follow = new RedditUser();
            // The boolean from parseUserPublic inside parseFollow is not consulted, so every child
            // is added to the list.
            parseFollow(follow, data);
            follows.add(follow);
        }
        return follows;
    } 
    @Override
    public boolean parseUserPublic(RedditUser user,String result){
        // Only null is rejected here; there is no verifyJSON check before parsing.
        if(result==null) return false;
        JSONObject jr = JSON.parseObject(result); 
        return parseUserPublic(user, jr);
    }
    @Override
    public boolean parseuserPrivate(RedditUser redditUser,String result){
        // Expects the shape {"json":{"errors":[...],"data":{...}}}. Any entry in "errors" returns
        // false without touching the user; otherwise the user is filled from "data" and the method
        // returns true.
        if(result==null) return false;
        JSONObject json = JSON.parseObject(result).getJSONObject("json");
        JSONArray errors = json.getJSONArray("errors");
        if(errors.size()>0)  return false;
        JSONObject data = json.getJSONObject("data");
        parseUserPrivate( redditUser, data);
        return true;
    }
    @Override
    public IResultList<Tag> parseTags(String in) {
        // Checks the input with Utils.isNotJson directly, so an override of verifyJSON does not
        // affect this method.
        if (Utils.isNotJson(in)) return null;
        JSONObject json = JSON.parseObject(in);
        JSONArray childrens = getChildrens(json);
        if (childrens == null||childrens.isEmpty()) return null;
        final String after = getAfter(json);
        final String before = getBefore(json);
        IResultList<Tag> tags = new AbstractResultList<Tag>() {
            private static final long serialVersionUID = 1L;
            @Override
            public String getAfter() {
               return after;
            }
            @Override
            public String getBefore() {
                return before;
            }
        };
        for (int i = 0; i < childrens.size(); i++) {
            JSONObject children = childrens.getJSONObject(i);
            JSONObject data = getData(children);
            String name = data.getString("name");
            // Entries whose name is exactly "_" are skipped, so the list can be shorter than the
            // children array.
            if ("_".equals(name)) continue;
            Tag tag = new Tag();
            tag.setCreated_utc(data.getLong("created_utc"));
            tag.setId( data.getString("id"));
            tag.setName( data.getString("name"));
            tag.setNum_links(data.getIntValue("num_links"));
            tags.add(tag);
        }
        return tags;
    }

    @Override
    public IResultList<Story> parseStory(String in) {
        // Null comes back only for input that fails verifyJSON or a missing children array. An
        // empty array gives an empty list that still carries the cursors.
        if (!verifyJSON(in)) return null;
        JSONObject json = JSON.parseObject(in);
        JSONArray childrens = getChildrens(json);
        if (childrens == null)  return null;   
        final String after = getAfter(json);
        final String before = getBefore(json);
        IResultList<Story> stories = new AbstractResultList<Story>() {
            private static final long serialVersionUID = 1L;
            @Override
            public String getAfter() {
               return after;
            }
            @Override
            public String getBefore() {
                return before;
            }
        };
        if(!childrens.isEmpty()){
            for (int i = 0; i < childrens.size(); i++) {
                JSONObject children = childrens.getJSONObject(i);
                JSONObject data = getData(children);
                Story story = parseStory(data);
                // parseStory returns null only for a child with no "data" object, and such
                // children are left out.
                if (story != null)
                    stories.add(story);
            }
        }
        return stories;
    }
    @Override
    public IResultListWithHeader<Comment, Story> parseComment(String in) {
        if (!verifyJSON(in)) return null;
        JSONArray json = JSON.parseArray(in);
        if (json == null || json.isEmpty()) return null;
        JSONObject jStory = json.getJSONObject(0);
        JSONArray jStories = getChildrens(jStory);
        if(jStories==null||jStories.isEmpty()) return null;
        JSONObject children = jStories.getJSONObject(0);
        final Story story = parseStory(getData(children));
        AbstractResultWithHeader<Comment, Story> res = new AbstractResultWithHeader<Comment, Story>() {
            private static final long serialVersionUID = 1L;
            @Override
            public Story getHeader() {
                return story;
            }
            @Override
            public String getAfter() {
              return null;
            }
            @Override
            public String getBefore() {
                return null;
            }
        };
        JSONObject jcomment = json.getJSONObject(1);
        // Comments are appended starting at level 0 for the top-level ones.
        parseCommentRls(res, jcomment,0);
        return res;
    }

    // Flattens the comment tree into crs, skipping "more" placeholders
    private void parseCommentRls(IResultList<Comment> crs,JSONObject jcomment,int level) {
      // Walks depth-first in pre-order, adding each comment before its replies and raising the
      // level by one per nesting. For example, one top-level comment with one reply gives [comment
      // at level 0, reply at level 1]. A "replies" value that is not a JSON object is not
      // descended into.
      JSONArray childrens = getChildrens(jcomment);
      if(childrens==null||childrens.isEmpty()) return;
      for(int i=0;i<childrens.size();i++){
          JSONObject children = childrens.getJSONObject(i);
          if(children.getString("kind").equals("more"))continue;
          JSONObject jdata = getData(children);
          crs.add(parseComment(jdata, level));
          Object replies = jdata.get("replies");
          if(replies instanceof JSONObject){
              parseCommentRls(crs,(JSONObject)replies,level+1);
          }
      }
    }
    /**
     * Maps one comment's "data" object onto a Comment bean. The author name passes through
     * redoAuthor, and the only user detail copied is the author icon, placed in a fresh
     * RedditUser.
     */
    public Comment parseComment(JSONObject json,int level) {
        Comment comment=new Comment();
        comment.setAuthor(redoAuthor(json.getString("author")));
        comment.setBody(json.getString("body"));
        comment.setCreated_utc(json.getLongValue("created_utc"));
        comment.setDowns(json.getIntValue("downs"));
        comment.setId(json.getString("id"));
        comment.setLink_id(json.getString("link_id"));
        comment.setName(json.getString("name"));
        comment.setParent_id(json.getString("parent_id"));
        comment.setSubreddit(json.getString("subreddit"));
        comment.setSubreddit_id(json.getString("subreddit_id"));
        comment.setUps(json.getIntValue("ups"));
        comment.setLevel(level);
        // The score is computed, not read: the ups and downs fields written by the two setters
        // above are subtracted, so 10 ups and 3 downs give 7. Those setters must therefore run
        // before this line.
        comment.setScore(comment.ups-comment.downs);
        comment.setUser(new RedditUser());
        comment.getUser().setIcon(json.getString("author_icon"));
        return comment;
    }

    /**
     * Null input gives null. Unlike comments, the story's score is read from "score" rather than
     * computed from ups and downs.
     */
    private Story parseStory(JSONObject in) {
        if(in==null)return null;
        Story story = new Story();
        story.setAuthor(redoAuthor(in.getString("author")));
        story.setCreated_utc(in.getLong("created_utc"));
        story.setDomain(in.getString("domain"));
        story.setSaved(in.getBoolean("saved"));
        story.setHidden(in.getBoolean("hidden"));
        story.setId(in.getString("id"));
        story.setName(in.getString("name"));
        story.setSubreddit(in.getString("subreddit"));
        story.setSubreddit_id(in.getString("subreddit_id"));
        story.setDowns(in.getIntValue("downs"));
        story.setUps(in.getIntValue("ups"));
        story.setScore(in.getIntValue("score"));
        story.setAuthor_icon(in.getString("author_icon"));
        story.setAuthor_sex(in.getString("author_sex"));
        story.setNum_comments(in.getIntValue("num_comments"));
        story.setNum_readers(in.getIntValue("num_readers"));
        story.setNum_raters(in.getIntValue("num_raters"));
        story.setReported(in.getIntValue("reported"));
        story.setRate(in.getDoubleValue("rate"));
        story.setSr_title(in.getString("sr_title"));
        String tags_temp=in.getString("tags");
        if(Utils.isNotNull(tags_temp)){
            // First every "_," pair is removed, then every remaining underscore. For example,
            // "_,cats,dogs" becomes "cats,dogs" and splits into ["cats","dogs"]. An underscore
            // inside a name is stripped as well, so "my_tag" comes out as "mytag".
            tags_temp = tags_temp.replace("_,","").replace("_","");
           if(!Utils.isNull(tags_temp)) story.setTags(tags_temp.split(","));
        }
        JSONObject jRate_as_vote = in.getJSONObject("rate_as_vote");
        if (jRate_as_vote != null)
            story.setRate_as_vote(jRate_as_vote.entrySet());
        story.setSelfText(in.getString("selftext"));
        // This runs after setSelfText and reads the selfText field directly. It may set the type,
        // text, hybrids and picture fields from the self text.
        parseSelfText(story,story.selfText);
        return story;
    }
    protected void parseSelfText(Story story,String selfText) {
        // When the self text is JSON, its "type" and "text" are copied. album adds a thumbnail, an
        // original and a pics list; hybrid goes to parseHybrid; picture adds a thumbnail and an
        // original. Any other type keeps only the type and text. JSON without a "type" key leaves
        // the story unchanged.
        if(Utils.isJson(selfText)){
            JSONObject json = JSON.parseObject(selfText);
            if(!json.containsKey("type")) return;
            story.setType(json.getString("type"));
            story.setText(json.getString("text"));
            if("album".equals(story.type)){
                story.setPreview_pic_url(json.getString("thumbnail"));
                story.setOriginal(json.getString("original"));
                parseAlbums(story,json);
            }
            else if("hybrid".equals(story.type)){
                parseHybrid(story,json);
            }else if("picture".equals(story.type)){
                story.setPreview_pic_url(json.getString("thumbnail"));
                story.setOriginal(json.getString("original"));
            }
        }else{
            // Non-JSON self text ends up as a story of type hybrid whose hybrids list holds one
            // text item with the raw self text.
            story.setHybrids(new ArrayList<Hybrid>());
            Hybrid hb=new Hybrid();
            hb.setType("text");
            hb.setText(selfText);
            story.getHybrids().add(hb);
            story.setType("hybrid");
        }
    }
    /**
     * Replaces any existing pics list. Each picture's url comes from its "thumbnail" key and its
     * original from "original".
     */
    private void parseAlbums(Story story,JSONObject json) {
        story.pics=new ArrayList<Pic>();
        JSONArray pictures = json.getJSONArray("pictures");
        for(int i=0;i<pictures.size();i++){
            JSONObject picture = pictures.getJSONObject(i);
            Pic pic=new Pic();
            pic.setText(picture.getString("text"));
            pic.setUrl(picture.getString("thumbnail"));
            pic.setOriginal(picture.getString("original"));
            story.pics.add(pic);
        }
    }
    /**
     * Each entry of "items" becomes one Hybrid, appended to a fresh list in the same order.
     * Unrecognised types are kept too, with type "unknow". Some item types also write to the story
     * itself: picture, location, text and title.
     */
    private void parseHybrid(Story story, JSONObject json) {
        story.setExtra_type(json.getString("extra_type"));
        story.setControl_bits(json.getString("control_bits"));
        story.setPreview_pic_url(json.getString("preview_pic_url"));
        story.setPreview_pic_width(json.getIntValue("preview_pic_width"));
        story.setPreview_pic_height(json.getIntValue("preview_pic_height"));
        story.setHybrids(new ArrayList<Hybrid>());
        JSONArray items = json.getJSONArray("items");
        for(int i=0;i<items.size();i++){
            JSONObject item = items.getJSONObject(i);
            String type = item.getString("type");
            Hybrid ph=new Hybrid();
            if("pictures".equals(type)){
                ph.setType(type);
                ph.setText(item.getString("text"));
                ph.setPics(new ArrayList<Pic>());
                // A "pictures" group keeps its images inside the Hybrid's own pics list. Its
                // images use "url", while album pictures use "thumbnail".
                JSONArray pics = item.getJSONArray("pic");
                for(int j=0;j<pics.size();j++){
                    JSONObject jpic = pics.getJSONObject(j);
                    Pic pic=new Pic();
                    pic.setText(jpic.getString("text"));
                    pic.setUrl(jpic.getString("url"));
                    pic.setWidth(jpic.getIntValue("width"));
                    pic.setHeight(jpic.getIntValue("height"));
                    ph.getPics().add(pic);
                }
            }else if("picture".equals(type)){
                ph.setType(type);
                ph.setText(item.getString("text"));
                ph.setUrl(item.getString("url"));
                ph.setWidth(item.getIntValue("width"));
                ph.setHeight(item.getIntValue("height"));
                // Only single "picture" items are counted. Items [picture, pictures with 3 pics,
                // picture] raise num_photos by 2, not 5.
                story.setNum_photos(story.getNum_photos()+1);
            }else if("video".equals(type)||"audio".equals(type)){
                ph.setType(type);
                ph.setText(item.getString("text"));
                ph.setUrl(item.getString("url"));
            }else if("link".equals(type)){
                ph.setType(type);
                ph.setText(item.getString("text"));
                ph.setUrl(item.getString("url"));
                ph.setPic(item.getString("pic"));
            }else if("location".equals(type)){
               ph.setType(type);
               ph.setLongitude(item.getDoubleValue("longitude"));
               ph.setLatitude(item.getDoubleValue("latitude"));
               story.setHasLocation(true);
            }else if("device".equals(type)){
                ph.setType(type);
               // The device item's "text" goes into the device field, not into text.
               ph.setDevice(item.getString("text"));
            }else if("text".equals(type)){
                ph.setType(type);
                ph.setText(item.getString("text"));
                // Each text item overwrites the story content, so the last text item wins; title
                // below behaves the same way.
                story.setContent(item.getString("text"));
            }else if("title".equals(type)){
               story.setTitle(item.getString("text"));
               ph.setType(type);
               ph.setText(story.getTitle());
            }else if("interview".equals(type)){
               ph.setAnswer(item.getString("answer"));
               ph.setQuestion(item.getString("question"));
               ph.setType(type);
            }else{
                // Unknown types get only this type marker; none of the item's other keys are
                // copied.
                ph.setType("unknow");
            }
          // Writes to the hybrids field directly, which holds the list created at the top of this
          // method.
          story.hybrids.add(ph);
        }
    }
    /**
     * Turns every literal "[space]" marker into a space; the brackets are escaped so the regex
     * matches them literally. For example, "a[space]b" becomes "a b".
     */
    protected String redoAuthor(String author){
       return  author.replaceAll("\\[space\\]", " ");
    }
    /**
     * Copies the board fields, then derives the show flag after every setter has run. forceShow is
     * checked first and newBoard second, and either one being true sets show to true.
     */
    private void parserJson_board(Board board,JSONObject json){
         board.setTitle( json.getString("title"));
            board.setUrl( json.getString("url"));
            board.setIcon_30( json.getString("icon_30"));
            board.setIcon_75( json.getString("icon_75"));
            board.setBoard_type(json.getString("board_type"));
            board.setMin_post_length(json.getIntValue("min_post_length"));
            board.setPost_pic(json.getBoolean("post_pic"));
            board.setPic_count_min(json.getIntValue("pic_count_min"));
            board.setPic_count_max( json.getIntValue("pic_count_max"));
            board.setPost_extra_type(json.getString("post_extra_type"));
            board.setPic_type( json.getString("pic_type"));
            board.setImg_compress_ratio(json.getIntValue("img_compress_ratio"));
            board.setPic_size( json.getString("pic_size"));
            board.setCreated_utc(json.getLong("created_utc"));
            board.setDescription( json.getString("description"));
            board.setId( json.getString("id"));
            board.setName( json.getString("name"));
            board.setLang(json.getString("lang"));
            board.setSave_pic(json.getBoolean("save_pic"));
            if(board.forceShow()){
                board.setShow(true);
            }else if(board.newBoard()){
                board.setShow(true);
            }else{
                board.setShow(false);
            }
    }
    /**
     * Fills the fields common to every message, then uses the subject to pick a helper that parses
     * the body string as JSON of its own. Subjects not listed below keep only the common fields,
     * and their body is ignored.
     */
    private RedditMessage parseMessage(JSONObject jdata) {
         RedditMessage redditMessage=new RedditMessage();
         redditMessage.setId(jdata.getString("id"));
         redditMessage.setName(jdata.getString("name"));
         redditMessage.setAuthor(jdata.getString("author"));
         redditMessage.setSubreddit(jdata.getString("subreddit"));
         redditMessage.setParent_id(jdata.getString("parent_id"));
         redditMessage.setReplies(jdata.getString("replies"));
         redditMessage.set_new(jdata.getBooleanValue("new"));
         redditMessage.setWas_comment(jdata.getBooleanValue("was_comment"));
         redditMessage.setCreated_utc(jdata.getLongValue("created_utc"));
         redditMessage.setSubject(jdata.getString("subject"));
         String subject = redditMessage.getSubject();
         String bodytemp = jdata.getString("body");
         if("comment_reply".equals(subject)){
             // With old messages disabled, the method returns before the body is parsed, so the
             // message is dropped.
             if(!isEnableOldMessage)return null;
             parseRMBCommentReply(redditMessage,bodytemp);
         }else if("post_reply".equals(subject)){
             if(!isEnableOldMessage)return null;
             parseRMBPostRelpy(redditMessage,bodytemp);
         }else if("post_remove".equals(subject)){
             parseRMBPostRemove(redditMessage,bodytemp);
         }else if("following".equals(subject)){
             parseRMBFollowing(redditMessage,bodytemp);
         }else if("moderator_add".equals(subject)){
             parseRMBModeratorAdd(redditMessage,bodytemp);
         }else if("moderator_remove".equals(subject)){
             parseRMBModeratorRemove(redditMessage,bodytemp);
         }else if("banned_add".equals(subject)){
             parseRMBBannedAdd(redditMessage,bodytemp);
         }else if("banned_remove".equals(subject)){
             parseRMBBannedRemove(redditMessage,bodytemp);
         }else if("comments_digest".equals(subject)){
             parseCommentsDigest(redditMessage,bodytemp);
             // The digest fields are filled, then the reference is dropped, so this subject always
             // gives null and digests never reach a message list.
             redditMessage=null;
         }
         return redditMessage;
    }
    /**
     * Copies the linked post's title and id and the subreddit's id and name from a digest body.
     */
    private void parseCommentsDigest(RedditMessage commentsDiges,String json) {
        JSONObject jcd = JSON.parseObject(json);
        commentsDiges.setLink_title(jcd.getString("link_title"));
        commentsDiges.setLink_id(jcd.getString("link_id"));
        commentsDiges.setSubreddit_id(jcd.getString("subreddit_id"));
        commentsDiges.setSubreddit_name(jcd.getString("subreddit_name"));
    }
    /**
     * Copies the subreddit, the linked post, the parent comment and the reply itself. parent_id
     * from the body replaces the outer parent_id set in parseMessage.
     */
    private void parseRMBCommentReply(RedditMessage rmbCommentReply, String json) {
        JSONObject jcr = JSON.parseObject(json);
        rmbCommentReply.setSubreddit_id(jcr.getString("subreddit_id"));
        rmbCommentReply.setSubreddit_name(jcr.getString("subreddit_name"));
        rmbCommentReply.setLink_id(jcr.getString("link_id"));
        rmbCommentReply.setLink_title(jcr.getString("link_title"));
        rmbCommentReply.setLink_author_name(jcr.getString("link_author_name"));
        rmbCommentReply.setParent_id(jcr.getString("parent_id"));
        rmbCommentReply.setParent_content(jcr.getString("parent_content"));
        rmbCommentReply.setParent_author_name(jcr.getString("parent_author_name"));
        rmbCommentReply.setComment_id(jcr.getString("comment_id"));
        rmbCommentReply.setComment_content(jcr.getString("comment_content"));
        rmbCommentReply.setComment_author(jcr.getString("comment_author"));
        rmbCommentReply.setContent(jcr.getString("content"));
    }
    /**
     * Same fields as a comment reply minus the parent ones, so the outer parent_id is kept.
     */
    private void parseRMBPostRelpy(RedditMessage rePostRelpy, String json) {
        JSONObject jcr = JSON.parseObject(json);
        rePostRelpy.setSubreddit_id(jcr.getString("subreddit_id"));
        rePostRelpy.setSubreddit_name(jcr.getString("subreddit_name"));
        rePostRelpy.setLink_id(jcr.getString("link_id"));
        rePostRelpy.setLink_title(jcr.getString("link_title"));
        rePostRelpy.setLink_author_name(jcr.getString("link_author_name"));
        rePostRelpy.setComment_id(jcr.getString("comment_id"));
        rePostRelpy.setComment_content(jcr.getString("comment_content"));
        rePostRelpy.setComment_author(jcr.getString("comment_author"));
        rePostRelpy.setContent(jcr.getString("content"));

    }
    /**
     * Copies the removed post's subreddit and link fields, plus the operator who removed it.
     */
    private void parseRMBPostRemove(RedditMessage rmbRemove, String json) {
        JSONObject jcr = JSON.parseObject(json);
        rmbRemove.setSubreddit_id(jcr.getString("subreddit_id"));
        rmbRemove.setSubreddit_name(jcr.getString("subreddit_name"));
        rmbRemove.setLink_id(jcr.getString("link_id"));
        rmbRemove.setLink_title(jcr.getString("link_title"));
        rmbRemove.setLink_author_name(jcr.getString("link_author_name"));
        rmbRemove.setOperator(jcr.getString("operator"));

    }
    /**
     * A following notice carries only the followed user and the follower.
     */
    private void parseRMBFollowing(RedditMessage rmbFollowing, String json) {
        JSONObject jcr = JSON.parseObject(json);
        rmbFollowing.setBe_followed(jcr.getString("be_followed"));
        rmbFollowing.setFollower(jcr.getString("follower"));
    }
    /**
     * Moderator add and moderator remove read the same four keys.
     */
    private void parseRMBModeratorAdd(RedditMessage rmbModeratorAdd, String json) {
        JSONObject jcr = JSON.parseObject(json);
        rmbModeratorAdd.setSubreddit_id(jcr.getString("subreddit_id"));
        rmbModeratorAdd.setSubreddit_name(jcr.getString("subreddit_name"));
        rmbModeratorAdd.setOperator(jcr.getString("operator"));
		rmbModeratorAdd.setModerator(jcr.getString("moderator"));

    }
    private void parseRMBModeratorRemove(RedditMessage rmbModeratorRemove, String json) {
        JSONObject jcr = JSON.parseObject(json);
        rmbModeratorRemove.setSubreddit_id(jcr.getString("subreddit_id"));
        rmbModeratorRemove.setSubreddit_name(jcr.getString("subreddit_name"));
        rmbModeratorRemove.setOperator(jcr.getString("operator"));
		rmbModeratorRemove.setModerator(jcr.getString("moderator"));
    }
    /**
     * Banned add and banned remove read the same four keys.
     */
    private void parseRMBBannedAdd(RedditMessage rmbBannedAdd, String json) {
        JSONObject jcr = JSON.parseObject(json);
        rmbBannedAdd.setSubreddit_id(jcr.getString("subreddit_id"));
        rmbBannedAdd.setSubreddit_name(jcr.getString("subreddit_name"));
        rmbBannedAdd.setOperator(jcr.getString("operator"));
		rmbBannedAdd.setBanned(jcr.getString("banned"));
    }
    /**
     * Unlike the other body helpers, this one is public, so it can be called directly with a body
     * string.
     */
    public void parseRMBBannedRemove(RedditMessage rmbBannedRemove, String json) {
       JSONObject jcr = JSON.parseObject(json);
	   rmbBannedRemove.setSubreddit_id(jcr.getString("subreddit_id"));
       rmbBannedRemove.setSubreddit_name(jcr.getString("subreddit_name"));
       rmbBannedRemove.setOperator(jcr.getString("operator"));
       rmbBannedRemove.setBanned(jcr.getString("banned"));
    }
    /**
     * Applies the public-user mapping to each recent_visitors entry, then adds visit_time. An
     * entry that has its own recent_visitors is parsed recursively through parseUserPublic.
     */
    protected void parseVisitor(RedditUser visitor,JSONObject json) {
        parseUserPublic(visitor, json);
        visitor.setVisit_time(json.getLongValue("visit_time"));
    }
    /**
     * Adds follow-list fields such as karma, mod flag and creation time on top of the public-user
     * fields.
     */
    protected void parseFollow(RedditUser follow,JSONObject json) {
       parseUserPublic(follow, json);
       follow.setLast_visit(json.getLongValue("last_visit"));
       follow.setSr_link_karma(json.getIntValue("sr_link_karma"));
       follow.setSr_comment_karma(json.getIntValue("sr_comment_karma"));
       follow.setCreated_utc(json.getLongValue("created_utc"));
       follow.setIs_mod(json.getBooleanValue("is_mod"));
       follow.setLink_karma(json.getIntValue("link_karma"));
       follow.setComment_karma(json.getIntValue("comment_karma"));
    }
    /**
     * Null input leaves the user unchanged. up_status_link is split on "@": "n@s" sets status_name
     * "n" and status_sr "s". Without an "@" only status_name is set, and "a@b@c" keeps just "a"
     * and "b".
     */
    private void parseUserExtra(RedditUser userPublic,JSONObject json) {
        if(json!=null){
            userPublic.setIcon(json.getString("up_icon"));
            userPublic.setSex(json.getString("up_sex"));
            userPublic.setStatus(json.getString("up_status"));
            String up_status_link = json.getString("up_status_link");
            if(Utils.isNotNull(up_status_link)){
                String[] temp = up_status_link.split("@");
                userPublic.setStatus_name(temp[0]);
                if(temp.length>1)
                userPublic.setStatus_sr(temp[1]);
            }
        }
      }
    /**
     * Returns false for null input, or when a "status" key is present and not "ok". That check
     * comes before any setter, so a rejected user is left untouched. A response with no "status"
     * key is accepted.
     */
    public boolean parseUserPublic(RedditUser userPublic, JSONObject json) {
        if(json!=null){
            if(json.containsKey("status")){
                String status = json.getString("status");
                if(!"ok".equals(status)){
                    return false;
                }
            }
            userPublic.setId(json.getString("id"));
            userPublic.setUsername(json.getString("name"));
            userPublic.setEmail(json.getString("email"));
            userPublic.setIs_followers(json.getBooleanValue("is_followers"));
            userPublic.setIs_following(json.getBooleanValue("is_following"));
            userPublic.setNum_following(json.getIntValue("num_following"));
            userPublic.setNum_followers(json.getIntValue("num_followers"));
            userPublic.setNum_visitors(json.getIntValue("num_visitors"));
            userPublic.setLast_visit(json.getLongValue("last_visit"));
            userPublic.setNum_comments(json.getIntValue("num_comments"));
            userPublic.setNum_links(json.getIntValue("num_links"));
            // Extra fields come from the "extra" sub-object when that key exists, and otherwise
            // from up_* keys at the top level. An "extra" key holding null makes parseUserExtra do
            // nothing.
            if(json.containsKey("extra")){
                parseUserExtra(userPublic,json.getJSONObject("extra"));
            }else{
                parseUserExtra(userPublic,json);
            }
            if(json.containsKey("recent_visitors")){
                JSONArray jVisitors = json.getJSONArray("recent_visitors");
                if (jVisitors != null){
                ArrayList<RedditUser> visitors = new ArrayList<RedditUser>();
                    for(int i = 0 ;i<jVisitors.size();i++){
                        JSONObject jVisitor = jVisitors.getJSONObject(i);
                        RedditUser visitor = new RedditUser();
                        parseVisitor(visitor, jVisitor);
                        visitors.add(visitor);
                    }
                    // The visitor list replaces any earlier one only when "recent_visitors" is
                    // present and not null.
                    userPublic.setRecent_visitors(visitors);
                }
            }
        }else{
            return false;
        }
        return true;
    }
    /**
     * Fills login-only fields. ligeance_subreddits is an array of [url, title] pairs: [["u","T"]]
     * gives one Board with url "u" and title "T". The extra up_* fields are read from the same
     * top-level object.
     */
    public void parseUserPrivate(RedditUser userPrivate, JSONObject json) {
        userPrivate.setBaddit_cookie(json.getString("baddit_cookie"));
        userPrivate.setEmail(json.getString("email"));
        userPrivate.setCookie(json.getString("cookie"));
        userPrivate.setEmail_verified(json.getBooleanValue("email_verified"));
        userPrivate.setModhash(json.getString("modhash"));
        userPrivate.setNum_newmessages(json.getIntValue("num_newmessages"));
        userPrivate.setDynamic_password(json.getString("dynamic_password"));
        JSONArray ligeance_subreddits = json.getJSONArray("ligeance_subreddits");
        ArrayList<Board> boards = new ArrayList<Board>();
        for(int i = 0;i<ligeance_subreddits.size();i++){
            JSONArray subreddit = ligeance_subreddits.getJSONArray(i);
            Board board = new Board();
            board.setUrl(subreddit.getString(0));
            board.setTitle(subreddit.getString(1));
            boards.add(board);
        }
        userPrivate.setLigeance_subreddits(boards);
        parseUserExtra(userPrivate, json);
    }
    @Override
    public IResultList<Tag> parseRecommedTags(String staticData) {
        if(!verifyJSON(staticData)) return null;
        JSONObject json = JSON.parseObject(staticData);
        String status = json.getString("status");
        if(!"ok".equals(status)) return null;
        String[] tags = json.getString("tags").split(",");   
        IResultList<Tag> result = new AbstractResultList<Tag>(){
            @Override
            public String getAfter() {
                return null;
            }
            @Override
            public String getBefore() {
                return null;
            }
        };
        for(String tag:tags){
            if(Utils.isNull(tag))continue;
            Tag tagg = new Tag();
            tagg.setName(tag);
            result.add(tagg);
        }
        return result;
    }
    /**
     * Most of the string-based parse methods call this overridable check before parsing; parseTags
     * calls Utils.isNotJson instead.
     */
    protected boolean verifyJSON(String result){
       return Utils.isJson(result);
    }
    /**
     * These envelope readers return null when the object has no "data" member. getData needs a
     * non-null object.
     */
    protected JSONArray getChildrens(JSONObject json){
        JSONObject data = getData(json);
        return data==null?null:data.getJSONArray("children");
    }
    protected String getAfter(JSONObject json){
        JSONObject data = getData(json);
        return data==null?null:data.getString("after");
    }
    protected String getBefore(JSONObject json){
        JSONObject data = getData(json);
        return data==null?null:data.getString("before");
    }
    protected JSONObject getData(JSONObject json){
        return json.getJSONObject("data");
    }
}
