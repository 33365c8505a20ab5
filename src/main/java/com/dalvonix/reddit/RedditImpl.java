/*
 * Implements a client for a board-and-story web service. Each public method builds a URL or
 * form-parameter list from conf.getFastHost() and passes it to the inherited get, post, getStatic
 * or upload helpers, then either returns the raw response or turns it into beans through the
 * inherited parser. Most read-only listings go through DiskCache, keyed by Utils.url2Path of the
 * request URL: they try the cached body first and write back only bodies that parse. Session state
 * is kept in the loggedin flag, the shared redditUser bean and the modhash field; login fills them
 * and logout clears them, and the story operations refuse to run until login has succeeded. Saved
 * credentials pass through private SharedPreferences between the constructor,
 * saveUserNameAndPasword and autoLogin.
 */
package com.dalvonix.reddit;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalvonix.bean.Pic;
import com.dalvonix.filecache.DiskCache;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.bean.Comment;
import com.dalvonix.reddit.bean.RedditMessage;
import com.dalvonix.reddit.bean.RedditUser;
import com.dalvonix.reddit.bean.Story;
import com.dalvonix.reddit.bean.Tag;
import com.dalvonix.reddit.conf.Configuration;
import com.dalvonix.reddit.type.FollowAction;
import com.dalvonix.reddit.type.MessageOrder;
import com.dalvonix.reddit.type.StoryOrder;
import com.dalvonix.reddit.type.StoryTime;
import com.dalvonix.reddit.type.VoteStoryType;
import com.dalvonix.reddit.util.PostData;
import com.dalvonix.util.AWLog;
import com.dalvonix.util.ImageUtil;
import com.dalvonix.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds one session per instance. Only login and autoLogin are synchronized; every other method
 * reads loggedin, modhash and redditUser without locking.
 */
public class RedditImpl extends BaseRedditImpl {

    /**
     * Becomes true only at the very end of login, after both the private and the public profile
     * have parsed. logout clears it on a non-null response, and login clears it when given an
     * empty name or password.
     */
    private boolean loggedin = false;
    /**
     * Single shared profile bean. login parses private data into it, selfPublicInfo parses public
     * data into the same instance, and logout resets it. Because the field is final, anyone
     * holding the reference sees every update.
     */
    public final RedditUser redditUser = new RedditUser();
    /**
     * In-memory board list that listBoard fills in place and returns directly. Any change a caller
     * makes to the returned list is seen by later listBoard calls.
     */
    public final ArrayList<Board> allBoards = new ArrayList<Board>();
    /**
     * Loaded from preferences by the constructor, replaced by saveUserNameAndPasword, and read by
     * autoLogin and getUsername.
     */
    private String username;
    private String password;
    /**
     * Copied from redditUser.modhash when login succeeds. The two-argument vote methods and
     * postComment send it as "uh". storyOperate instead reads redditUser.modhash, so setModhash
     * can make the two values differ.
     */
    private String modhash;

    /**
     * Reads the credentials stored under the same keys that saveUserNameAndPasword writes. A key
     * that was never saved yields null.
     */
    public RedditImpl(Configuration conf) {
        super(conf);
        final SharedPreferences sp = conf.getContext().getSharedPreferences(reddit_preferences, Context.MODE_PRIVATE);
        username = sp.getString("AWRUsername", null);
        password = sp.getString("AWRPassword", null);
    }

    /**
     * Percent-encodes a user name for use as a URL path segment. Example: "john doe" becomes
     * "john+doe" through URLEncoder, then "john%20doe" after the replace. A literal plus in the
     * name was already encoded as %2B, so the replace only affects spaces.
     */
    private String encoderUserName(String userName) {
        try {
            userName = URLEncoder.encode(userName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return userName.replace("+", "%20");
    }

    @Override
    public boolean isModerator(String subreddit_url) {
        // Returns false without looking at any board when the session is not logged in or
        // subreddit_url is null per Utils.isNull.
        boolean result = false;
        if (!Utils.isNull(subreddit_url) && loggedin) {
            final ArrayList<Board> boards = redditUser.getLigeance_subreddits();
            if (boards != null) {
                for (Board board : boards) {
                    // Uses exact, case-sensitive string equality against each board URL and stops
                    // at the first match. A null board list leaves the result false.
                    if (subreddit_url.equals(board.getUrl())) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public String verEmail(String email, String password) {
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("curpass", password));
        _nvps.add(new BasicNameValuePair("api_type", "json"));
        _nvps.add(new BasicNameValuePair("verify", "1"));
        _nvps.add(new BasicNameValuePair("email", email));
        final String _url = conf.getFastHost() + "/api/update";
        return post(_url, _nvps);
    }

    @Override
    public String findPassword(String name) {
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("name", name));
        _nvps.add(new BasicNameValuePair("api_type", "json"));

        final String _url = conf.getFastHost() + "/api/password";
        return post(_url, _nvps);
    }

    @Override
    public String findPasswordByEmail(String email) {
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("email", email));
        _nvps.add(new BasicNameValuePair("api_type", "json"));

        final String _url = conf.getFastHost() + "/api/password2";
        return post(_url, _nvps);
    }

    @Override
    public String findPasswordByName(String userName) {
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("name", userName));
        _nvps.add(new BasicNameValuePair("api_type", "json"));

        final String _url = conf.getFastHost() + "/api/password";
        return post(_url, _nvps);
    }

    @Override
    public synchronized void login(String name, String password) {
        if (Utils.isNull(name) || Utils.isNull(password)) {
            AWLog.e("Empty username or password");
            loggedin = false;
            return;
        }
        // While a session is active, a call with different credentials changes nothing. logout
        // must succeed first so that loggedin is false again.
        if (loggedin) {// 已经登录
            return;
        }

        AWLog.d("username:" + name);
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("user", name));
        _nvps.add(new BasicNameValuePair("passwd", password));
        _nvps.add(new BasicNameValuePair("applang", conf.getClientLang()));
        _nvps.add(new BasicNameValuePair("deviceid", conf.getDeviceid()));
        _nvps.add(new BasicNameValuePair("api_type", "json"));

        final String _url = conf.getFastHost() + "/api/login2/";
        // The response is parsed straight into the shared redditUser. A failed parse leaves
        // loggedin unchanged and saves no credentials.
        final String _json = post(_url, _nvps);

        if (parser.parseuserPrivate(redditUser, _json)) {
            redditUser.setPassword(password);
            // Captures the session modhash before anything else runs, so the vote and comment
            // methods can use it.
            modhash = redditUser.modhash;
            // Credentials are saved as soon as the private profile parses, even if selfPublicInfo
            // below fails and loggedin stays false.
            saveUserNameAndPasword(name, password);
            // Fills the public fields of the same redditUser, possibly from the disk cache. Only
            // when that succeeds does the session count as logged in.
            boolean info = selfPublicInfo(name);
            if (info) {
                loggedin = true;
            }
        }
    }

    @Override
    public synchronized void autoLogin() {
        login(username, password);
    }

    @Override
    public String bind3rdParty(String type, String uid, String token, String secret) {
        JSONObject mJSONObject = new JSONObject();
        mJSONObject.put("type", type);
        mJSONObject.put("uid", uid);
        mJSONObject.put("token", token);
        mJSONObject.put("secret", secret);
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("payload", mJSONObject.toJSONString()));
        nvps.add(new BasicNameValuePair("api_type", "json"));
        final String url = this.conf.getFastHost() + "/api/bind3rdparty";
        return post(url, nvps);
    }

    @Override
    public String logout() {
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("api_type", "json"));
        final String _url = conf.getFastHost() + "/logout";
        final String _res = post(_url, _nvps);
        if (_res != null) {
            loggedin = false;
            redditUser.reset();
        }
        return _res;
    }

    @Override
    public String bannedUser(String name, String subreddit_id, String subreddit) {
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("api_type", "json"));
        _nvps.add(new BasicNameValuePair("name", name));
        _nvps.add(new BasicNameValuePair("type", "banned"));
        _nvps.add(new BasicNameValuePair("action", "add"));
        _nvps.add(new BasicNameValuePair("container", subreddit_id));
        _nvps.add(new BasicNameValuePair("r", subreddit));
        final String _url = conf.getFastHost() + "/api/friend";
        return post(_url, _nvps);
    }

    @Override
    public String regist(RedditUser user) {
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("api_type", "json"));
        _nvps.add(new BasicNameValuePair("user", user.getUsername()));
        _nvps.add(new BasicNameValuePair("email", user.getEmail()));
        _nvps.add(new BasicNameValuePair("passwd", user.getPassword()));
        _nvps.add(new BasicNameValuePair("passwd2", user.getPassword()));
        _nvps.add(new BasicNameValuePair("deviceid", conf.getDeviceid()));

        final String url = conf.getFastHost() + "/api/register";
        return post(url, _nvps);
    }

    @Override
    public IResultList<RedditMessage> listMessage(MessageOrder type, String after) {

        // Builds host + "/message/" + type + "/.json?limit=" + limit, adding "&after=" only for a
        // non-empty cursor.
        final StringBuffer s = new StringBuffer(conf.getFastHost());
        s.append("/message/" + type + "/.json?limit=" + conf.getLimit());
        IResultList<RedditMessage> list = null;
        if (Utils.isNotNull(after))
            s.append("&after=").append(after);
        final String path = Utils.url2Path(s.toString());
        // The unread listing skips the cache read and always goes to the network. Its response is
        // still written to the cache below.
        final String d = type == MessageOrder.unread ? null : DiskCache.get(path);
        list = parser.parseMessage(d);
        if (list == null) {
            final String json = get(s.toString());
            list = parser.parseMessage(json);
            if (list != null) {
                // The third DiskCache.put argument differs per listing: 60 here, 10 for stories, 5
                // for comments, 30 for tags, users and boards, 300 for recommended tags, and 3600
                // for top followers.
                DiskCache.put(path, json.getBytes(), 1 * 60);
            }
        }
        return list;
    }

    @Override
    public String markMessage(String id, String before) {
        final String url = this.conf.getFastHost() + "/api/read_message";
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("type", "api_type"));
        nvps.add(new BasicNameValuePair("id", id));
        if (Utils.isNotNull(before))
            nvps.add(new BasicNameValuePair("before", before));
        return post(url, nvps);
    }

    @Override
    public String markAllMessage() {
        return markMessage("all", null);
    }

    @Override
    public IResultList<Story> listStories(String subreddit, StoryOrder order, StoryTime time, String after) {

        // Example: subreddit "pics", order null, time null, limit 25, after "t3_ab" gives
        // host/r/pics/.json?limit=25&after=t3_ab. With a non-null order, its string form is
        // inserted as an extra path segment before ".json".
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/r/" + subreddit + "/");
        if (order != null) {
            url.append(order).append("/");
        }
        url.append(".json?limit=").append(conf.getLimit());
        if (time != null) {
            // The time filter goes into the query string as t, using the StoryTime string form,
            // and is skipped when time is null.
            url.append("&t=").append(time);
        }
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }

        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listStoriesBySubredditAndTag(String tag, String subreddit, StoryOrder order, String after) {
        // Path shape is /tsl/<subreddit>/<tag>/[<order>/].json?limit=N. The subreddit and tag go
        // in as given, without encoding.
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/tsl/").append(subreddit).append("/");
        url.append(tag).append("/");
        if (order != null) {
            url.append(order).append("/");
        }
        url.append(".json?limit=").append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }

        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listStoriesByTags(String tags, StoryOrder order, String after) {
        final StringBuffer sb = new StringBuffer(conf.getFastHost());
        // The tags string is inserted into the path as is. Any separators between several tags
        // must already be in the form the server expects.
        sb.append("/t/link/").append(tags).append("/");
        if (order != null) {
            sb.append(order).append("/");
        }
        sb.append(".json?limit=").append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            sb.append("&after=").append(after);
        }
        return listStories(sb.toString());
    }

    @Override
    public IResultList<Story> listStoriesByUserAndSubreddit(String user, String sr, StoryOrder order, String after) {
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/usertsl/").append(sr).append("/");
        // order must be non-null here, because getOrder() is called unconditionally; the other
        // listers instead skip a null order.
        url.append(order.getOrder()).append("/");
        url.append("byname/").append(user).append("/");
        url.append(".json?limit=").append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listStoriesByUserTag(String user, String after) {
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        // Produces host/user/<user>/tagedlinks/.json?limit=N, with the user name inserted without
        // encoding.
        url.append("/user/").append(user).append("/tagedlinks");
        url.append("/.json?limit=").append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        return listStories(url.toString());
    }

    @Override
    public IResultList<Tag> listTagsByUser(String user, String after) {
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        // Same URL shape as listStoriesByUserTag but for /tags, and parsed as tags through
        // privatelistTags rather than as stories.
        url.append("/user/").append(user).append("/tags");
        url.append("/.json?limit=").append(conf.getLimit());
        if (Utils.isNotNull(after))
            url.append("&after=").append(after);
        return privatelistTags(url.toString());
    }

    @Override
    public IResultList<Story> listHotStories(String sr, String after) {
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        // Fixed "hot" ordering with no time filter. The new and controversial listers below differ
        // only in that path segment.
        url.append("/r/" + sr + "/");
        url.append("hot/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listNewStories(String sr, String after) {
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/r/" + sr + "/");
        url.append("new/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listControversialStories(String sr, String after) {
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/r/" + sr + "/");
        url.append("controversial/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listTopcommentedStories(String sr, StoryTime storyTime, String after) {
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        // The topcommented and top listers accept an optional time filter, which is appended as t
        // only when non-null.
        url.append("/r/" + sr + "/");
        url.append("topcommented/.json?limit=");
        url.append(conf.getLimit());
        if (storyTime != null) {
            url.append("&t=").append(storyTime);
        }
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listTopStories(String sr, StoryTime storyTime, String after) {
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/r/" + sr + "/");
        url.append("top/.json?limit=");
        url.append(conf.getLimit());
        if (storyTime != null) {
            url.append("&t=").append(storyTime);
        }
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listStoriesByUserAndSr(String userName, String sr, String after, String type_bits) {
        // ### url
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/r/" + sr + "/");
        url.append("user_sr/byname/");
        // Only spaces are replaced with %20, via a regex replace, and every other character goes
        // in raw. The listers below encode names fully through encoderUserName. userName must be
        // non-null.
        url.append(userName.replaceAll(" ", "%20"));
        url.append("/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        if (Utils.isNotNull(type_bits)) {
            url.append("&type_bits=").append(type_bits);
        }

        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listPostStories(String userName, String after, String type_bits) {
        // ### url
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/user/");
        // The name is trimmed before encoding, so " bob " and "bob" share both the URL and the
        // cache key.
        url.append(encoderUserName(userName.trim()));
        url.append("/submitted/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        if (Utils.isNotNull(type_bits)) {
            url.append("&type_bits=").append(type_bits);
        }

        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listPostStoriesByBoard(String userName, String after, String sr) {
        // ### url
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/user/");
        url.append(encoderUserName(userName.trim()));
        url.append("/submitted/");
        // The board name follows "submitted/" as an extra path segment, which narrows the user's
        // submissions to one board.
        url.append(sr);
        url.append("/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listLikedStories(String userName, String after, String type_bits) {
        // ### url
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/user/");
        url.append(encoderUserName(userName.trim()));
        url.append("/liked/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        if (Utils.isNotNull(type_bits)) {
            url.append("&type_bits=").append(type_bits);
        }

        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listInvolvedStories(String userName, String after, String type_bits) {
        // ### url
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/user/");
        url.append(encoderUserName(userName.trim()));
        url.append("/involved/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        if (Utils.isNotNull(type_bits)) {
            url.append("&type_bits=").append(type_bits);
        }

        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listSaveStories(String after, String type_bits) {
        // ### url
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        // Lists the saved stories of the current session. No user name appears in the path, so the
        // server decides which account is meant.
        url.append("/saved/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        if (Utils.isNotNull(type_bits)) {
            url.append("&type_bits=").append(type_bits);
        }

        return listStories(url.toString());
    }

    @Override
    public IResultList<Story> listFriendsStories(String after, String type_bits) {
        // ### url
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        // Same cursor and type_bits handling as the other listers, for the fixed "friends" board.
        url.append("/r/friends/.json?limit=");
        url.append(conf.getLimit());
        if (Utils.isNotNull(after)) {
            url.append("&after=").append(after);
        }
        if (Utils.isNotNull(type_bits)) {
            url.append("&type_bits=").append(type_bits);
        }

        return listStories(url.toString());
    }

    /**
     * Shared cache-then-network fetch for every story listing. Unlike the tag and comment
     * fetchers, an empty cached result also triggers a network request. Only a non-empty network
     * result is stored, and a null or empty one is returned as it is.
     */
    protected IResultList<Story> listStories(String url) {
        IResultList<Story> result = null;
        final String _path = Utils.url2Path(url.toString());
        final String _d = DiskCache.get(_path);
        result = parser.parseStory(_d);
        if (result == null || result.isEmpty()) {
            final String _json = get(url.toString());
            result = parser.parseStory(_json);
            if (result != null && !result.isEmpty()) {
                DiskCache.put(_path, _json.getBytes(), 10 * 1);
            }
        }
        return result;
    }

    @Override
    public IResultListWithHeader<Comment, Story> listComments(String storyId) {
        // url
        final String url = conf.getFastHost() + "/comments/" + storyId + "/.json?limit=1000";
        // fetch
        final String _path = Utils.url2Path(url.toString());
        final String _d = DiskCache.get(_path);
        IResultListWithHeader<Comment, Story> result = parser.parseComment(_d);
        // Falls back to the network only when the cached body fails to parse. Because only
        // non-empty results are stored, a cached body here came from a non-empty fetch.
        if (result == null) {
            final String _json = get(url.toString());
            result = parser.parseComment(_json);
            if (result != null && !result.isEmpty()) {
                DiskCache.put(_path, _json.getBytes(), 5 * 1);
            }
        }
        return result;
    }

    @Override
    public String voteCommentUp(String subreddit, String storyName, String modhash) {

        // The comment votes use the same /api/vote request as the story votes: direction 1 is up,
        // -1 is down and 0 clears the vote. The caller supplies the modhash.
        return vote(subreddit, storyName, 1, modhash);
    }

    @Override
    public String voteCommentDown(String subreddit, String storyName, String modhash) {
        return vote(subreddit, storyName, -1, modhash);
    }

    @Override
    public String voteCommentCancel(String subreddit, String storyName, String modhash) {
        return vote(subreddit, storyName, 0, modhash);

    }

    @Override
    @Deprecated
    public String voteStoryUp(String subreddit, String storyName, String modhash) {
        return vote(subreddit, storyName, 1, modhash);
    }

    @Override
    public String voteStoryUp(String subreddit, String storyName) {
        // The two-argument story votes send the modhash captured at login. Before login, or after
        // setModhash(null), that value is null.
        return vote(subreddit, storyName, 1, modhash);
    }

    @Override
    @Deprecated
    public String voteStoryDown(String subreddit, String storyName, String modhash) {
        return vote(subreddit, storyName, -1, modhash);
    }

    @Override
    public String voteStoryDown(String subreddit, String storyName) {
        return vote(subreddit, storyName, -1, modhash);
    }

    @Override
    @Deprecated
    public String voteStoryCancel(String subreddit, String storyName, String modhash) {
        return vote(subreddit, storyName, 0, modhash);
    }

    @Override
    public String voteStoryCancel(String subreddit, String storyName) {
        return vote(subreddit, storyName, 0, modhash);
    }

    @Override
    public String voteStory(VoteStoryType type, String subreddit, String storyName) {
        String result = null;
        // type must be non-null, since a switch on a null enum throws NullPointerException. Every
        // value other than UP and DOWN, including CANCLE, clears the vote.
        switch (type) {
            case UP:
                result = voteStoryUp(subreddit, storyName);
                break;
            case DOWN:
                result = voteStoryDown(subreddit, storyName);
                break;
            case CANCLE:
                result = voteStoryCancel(subreddit, storyName);
                break;
            default:
                result = voteStoryCancel(subreddit, storyName);
        }
        return result;
    }

    protected String vote(String subreddit, String name, int direction, String modhash) {
        // formparams
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("id", name));
        nvps.add(new BasicNameValuePair("dir", String.valueOf(direction)));
        nvps.add(new BasicNameValuePair("r", subreddit));
        // uh carries the modhash passed in, which may differ from both the field and
        // redditUser.modhash.
        nvps.add(new BasicNameValuePair("uh", modhash));

        // URL
        final String url = conf.getFastHost() + "/api/vote";
        return post(url, nvps);
    }

    @Override
    public String postStory(String subreddit, String title, PostData content, String tags) {
        // URL
        final String url = conf.getFastHost() + "/api/submit_withtitle/";

        // formparams
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("api_type", "json"));
        // Every post is sent as kind "self", with the body and type_bits taken from content, so
        // content must be non-null.
        nvps.add(new BasicNameValuePair("kind", "self"));
        nvps.add(new BasicNameValuePair("sr", subreddit));
        if (Utils.isNotNull(tags))
            nvps.add(new BasicNameValuePair("tags", tags));
        // An empty title is replaced by a single space, so the title field is always present and
        // never empty. Tags are added only when they are non-empty.
        title = Utils.isNull(title) ? " " : title;
        nvps.add(new BasicNameValuePair("title", title));
        nvps.add(new BasicNameValuePair("text", content.data));
        nvps.add(new BasicNameValuePair("type_bits", content.type_bits));

        return post(url, nvps);
    }

    @Override
    public String postStory(String subreddit, String title, PostData content) {
        return postStory(subreddit, title, content, null);
    }

    @Override
    public String postComment(String username, String subreddit, String parent, String text) {
        // formParams
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Sends the login-captured modhash field together with the parent thing id, the text and
        // the board.
        nvps.add(new BasicNameValuePair("thing_id", parent));
        nvps.add(new BasicNameValuePair("text", text));
        nvps.add(new BasicNameValuePair("r", subreddit));
        nvps.add(new BasicNameValuePair("uh", modhash));
        nvps.add(new BasicNameValuePair("api_type", "json"));

        // URL
        final String url = conf.getFastHost() + "/api/comment";

        return post(url, nvps);
    }

    @Override
    public String moveStory(String to_sr, String fullName) {
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // Moves the story identified by fullName into the to_sr board through /api/move_link.
        nvps.add(new BasicNameValuePair("api_type", "json"));
        nvps.add(new BasicNameValuePair("to_sr", to_sr));
        nvps.add(new BasicNameValuePair("link", fullName));

        // URL
        final String url = conf.getFastHost() + "/api/move_link";
        return post(url, nvps);
    }

    // ##### Tag
    @Override
    public String modLinkTags(String link_id, String addTags, String delTags) {
        // One request both adds and removes tags on a link. add_tags and del_tags are always both
        // present in the form.
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("api_type", "json"));
        nvps.add(new BasicNameValuePair("link", link_id));
        nvps.add(new BasicNameValuePair("add_tags", addTags));
        nvps.add(new BasicNameValuePair("del_tags", delTags));

        // URL
        final String url = conf.getFastHost() + "/api/mod_tags";
        return post(url, nvps);
    }

    @Override
    public String modUserTags(String addTags, String delTags) {
        // Edits the current session's own tag list. No user is named, so the server identifies the
        // user from the session.
        final List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new BasicNameValuePair("api_type", "json"));
        nvps.add(new BasicNameValuePair("add_tags", addTags));
        nvps.add(new BasicNameValuePair("del_tags", delTags));

        // URL
        final String url = conf.getFastHost() + "/api/mod_user_tags";
        return post(url, nvps);
    }

    @Override
    public IResultList<Tag> listTags(String after) {
        // url
        String url = conf.getFastHost() + "/tags/link.json?limit=" + conf.getLimit();
        if (Utils.isNotNull(after)) {
            url += "&after=" + after;
        }
        return privatelistTags(url);
    }

    /**
     * Shared fetch for tag listings. It re-requests only when the cached body fails to parse, and
     * it caches only non-empty results.
     */
    private IResultList<Tag> privatelistTags(String url) {
        // fetch
        final String _path = Utils.url2Path(url);
        final String data = DiskCache.get(_path);
        IResultList<Tag> result = parser.parseTags(data);
        if (result == null) {
            final String _d = get(url.toString());
            result = parser.parseTags(_d);
            if (result != null && !result.isEmpty()) {
                DiskCache.put(_path, _d.getBytes(), 30 * 1);
            }
        }
        return result;
    }

    @Override
    public IResultList<Tag> listTagsBySubreddit(String sr, String after) {
        // url
        String url = conf.getFastHost() + "/tags/sr/" + sr + "/.json?limit=90";
        if (Utils.isNotNull(after)) {
            url += "&after=" + after;
        }
        return privatelistTags(url);
    }

    // ###### story operations (require login)
    private String storyOperate(String storyName, String url) {
        // Returns null without any network request while not logged in. Otherwise it posts the
        // story id with redditUser.modhash as uh.
        if (!loggedin || redditUser == null) {
            AWLog.e("need loggedIn.");
            return null;
        }
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("api_type", "json"));
        _nvps.add(new BasicNameValuePair("id", storyName));
        _nvps.add(new BasicNameValuePair("uh", redditUser.modhash));

        return post(url, _nvps);
    }

    @Override
    public String removeStory(String storyName) {
        // removeStory, approveStory, reportStory, deleteStory, favStory and unFavStory differ only
        // in the endpoint they hand to storyOperate.
        final String url = conf.getFastHost() + "/api/remove";
        return storyOperate(storyName, url);
    }

    @Override
    public String approveStory(String storyName) {
        final String url = conf.getFastHost() + "/api/approve";
        return storyOperate(storyName, url);
    }

    @Override
    public String reportStory(String storyName) {
        final String url = conf.getFastHost() + "/api/report";
        return storyOperate(storyName, url);
    }

    @Override
    public String deleteStory(String storyName) {
        final String url = conf.getFastHost() + "/api/del";
        return storyOperate(storyName, url);
    }

    @Override
    public String favStory(String storyName) {
        final String url = conf.getFastHost() + "/api/save";
        return storyOperate(storyName, url);
    }

    @Override
    public String unFavStory(String storyName) {
        final String url = conf.getFastHost() + "/api/unsave";
        return storyOperate(storyName, url);
    }

    @Override
    public String rateStory(String storyName, String rate) {
        String result = null;
        // Has the same login guard as storyOperate, but the form carries only link and rate, with
        // no modhash or api_type.
        if (!loggedin || redditUser == null) {
            AWLog.e("need loggedIn.");
            return result;
        }
        final String url = conf.getFastHost() + "/api/rate_link";
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("link", storyName));
        _nvps.add(new BasicNameValuePair("rate", rate));

        result = post(url, _nvps);
        return result;
    }

    @Override
    public ArrayList<Board> listBoard() {
        // Fetches only while the in-memory list is empty. After one successful parse, later calls
        // return the same list without any network access.
        if (allBoards.isEmpty()) {
            // Reads the board list from a fixed configuration host through getStatic rather than
            // the API host, selected by conf.getClientTag().
            String url = "http://conf.vendor.example/reddit_conf/reddits/list.php?app=" + conf.getClientTag();
            final String response = getStatic(url);
            // parseBoard appends into allBoards in place. If the response yields no boards, the
            // list stays empty and the next call fetches again.
            parser.parseBoard(allBoards, response);
            if (!allBoards.isEmpty()) {
                url = Utils.url2Path(url);
                // Writes the response body to DiskCache under the path form of the URL, although
                // this method itself never reads that entry back.
                DiskCache.put(url, response.getBytes(), 30 * 1);
            }
        }
        return allBoards;
    }

    @Override
    public IResultList<RedditUser> listTopFollowers(String lang) {
        // The language code becomes part of the file name: lang "en" gives
        // /topkarma/top_followers_en.html. That response is parsed as a follower list and cached
        // with the longest lifetime in this class.
        final String url = conf.getFastHost() + "/topkarma/top_followers_" + lang + ".html";
        final String path = Utils.url2Path(url);
        final String d = DiskCache.get(path);
        IResultList<RedditUser> list = parser.parseFollow(d);
        if (list == null) {
            final String json = get(url);
            list = parser.parseFollow(json);
            if (list != null) {
                DiskCache.put(path, json.getBytes(), 60 * 60);
            }
        }
        return list;
    }

    @Override
    public boolean selfPublicInfo(String userName) {
        // Returns true on a cache hit without any network access. In either case it overwrites the
        // public fields of the shared redditUser.
        boolean result = true;
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/api/user_info_public/byname/");
        url.append(encoderUserName(userName.trim()));
        final String key = Utils.url2Path(url.toString());
        String json = DiskCache.get(key);

        boolean sucess = parser.parseUserPublic(redditUser, json);
        if (!sucess) {
            json = get(url.toString());
            sucess = parser.parseUserPublic(redditUser, json);
            if (sucess) {
                DiskCache.put(key, json.getBytes(), 30 * 1);
            } else {
                // false here makes login leave loggedin unset, even though the private profile
                // already parsed.
                result = false;
            }
        }
        return result;
    }

    @Override
    public RedditUser friendPublicInfo(String userName) {
        // Uses the same URL and cache key as selfPublicInfo but parses into a new bean, leaving
        // the session's redditUser untouched. Returns null when neither the cache nor the network
        // yields a profile.
        final StringBuffer url = new StringBuffer(conf.getFastHost());
        url.append("/api/user_info_public/byname/");
        url.append(encoderUserName(userName.trim()));

        final String key = Utils.url2Path(url.toString());
        String json = DiskCache.get(key);

        RedditUser user = null;
        user = parser.parseUserPublic(json);
        if (user == null) {
            json = get(url.toString());
            user = parser.parseUserPublic(json);
            if (user != null) {
                DiskCache.put(key, json.getBytes(), 30 * 1);
            }
        }

        return user;
    }

    @Override
    public IResultList<RedditUser> listFollowers(String userName, String ater) {
        // ater is the paging cursor and is appended as after only when non-empty. The user name is
        // trimmed and encoded.
        final StringBuffer sb = new StringBuffer(conf.getFastHost());
        sb.append("/user/").append(encoderUserName(userName.trim()));
        sb.append("/followers.json?limit=").append(conf.getLimit());
        if (Utils.isNotNull(ater)) {
            sb.append("&after=").append(ater);
        }
        return listFollowersOrFollowering(sb.toString());
    }

    /**
     * Always requests from the network. Non-empty results are written to DiskCache, but this
     * method never reads them back.
     */
    protected IResultList<RedditUser> listFollowersOrFollowering(String url) {
        String json = null;
        IResultList<RedditUser> list = null;
        json = get(url);
        list = parser.parseFollow(json);
        if (list != null && !list.isEmpty()) {
            final String key = Utils.url2Path(url);
            DiskCache.put(key, json.getBytes(), 30 * 1);
        }
        return list;
    }

    @Override
    public IResultList<RedditUser> listFollowering(String userName, String ater) {
        final StringBuffer sb = new StringBuffer(conf.getFastHost());
        sb.append("/user/").append(encoderUserName(userName.trim()));
        sb.append("/following.json?limit=").append(conf.getLimit());
        if (Utils.isNotNull(ater)) {
            sb.append("&after=").append(ater);
        }

        return listFollowersOrFollowering(sb.toString());
    }

    // ######通用
    @Override
    public Pic uploadPhoto(byte[] data) {
        // The upload file name comes from the current time: t = 1700 gives
        // "vendor_android_1700.jpg".
        final long t = System.currentTimeMillis();
        final String name = "vendor_android_" + t + ".jpg";
        final String json = upload(name, data);
        Pic pic = null;
        // The response is parsed only if Utils.isNotJson rejects nothing. A Pic is built only when
        // status.code is 200, taking height, width and the URL from result; any other code returns
        // null.
        if (!Utils.isNotJson(json)) {
            JSONObject jResponse = JSON.parseObject(json);
            JSONObject jStatus = jResponse.getJSONObject("status");
            int code = jStatus.getIntValue("code");
            if (code == 200) {
                JSONObject jResult = jResponse.getJSONObject("result");
                pic = new Pic();
                pic.height = jResult.getIntValue("height");
                pic.width = jResult.getIntValue("width");
                pic.url = jResult.getString("imgurl");
            }
        }
        return pic;
    }

    @Override
    public Pic uploadPhoto(String path, long maxWidth) {
        // A maxWidth of 0 falls back to 300. The decoded bitmap is then compressed by ImageUtil
        // before uploading.
        maxWidth = maxWidth == 0l ? 300l : maxWidth;
        final Bitmap m1 = ImageUtil.getBitmapFromPath(path, maxWidth);
        final byte[] data = ImageUtil.compressBitmap2Below100b(m1);
        return this.uploadPhoto(data);
    }

    @Override
    public Pic uploadPhoto(String path, long maxWidth, int degree) {
        maxWidth = maxWidth == 0l ? 300l : maxWidth;
        Bitmap m1 = ImageUtil.getBitmapFromPath(path, maxWidth);
        // Rotates only for a non-zero degree, so 0 skips the extra bitmap copy.
        if (degree != 0) {// 旋转图片
            final Matrix matrix = new Matrix();
            matrix.preRotate(degree);
            // The result takes the bounds of the rotated rectangle, so for 90 degrees a 400x300
            // bitmap becomes 300x400. true enables filtering for angles that are not right angles.
            m1 = Bitmap.createBitmap(m1, 0, 0, m1.getWidth(), m1.getHeight(), matrix, true);
        }
        final byte[] data = ImageUtil.compressBitmap2Below100b(m1);
        return this.uploadPhoto(data);
    }

    // ##### Follow
    @Override
    public String followUser(String userName) {

        // Follows the trimmed user name through /api/follow. unFollowUser posts to the same
        // endpoint with the delete action.
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("action", FollowAction.add.toString()));

        _nvps.add(new BasicNameValuePair("name", userName.trim()));

        final String url = this.conf.getFastHost() + "/api/follow";
        return post(url, _nvps);
    }

    @Override
    public String unFollowUser(String userName) {
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("action", FollowAction.delete.toString()));
        _nvps.add(new BasicNameValuePair("name", userName.trim()));
        final String url = this.conf.getFastHost() + "/api/follow";
        return post(url, _nvps);
    }

    @Override
    public String updatePublicInfo(List<NameValuePair> _nvps) {
        // Posts the caller's parameter list unchanged, with no api_type or modhash added here.
        final String url = this.conf.getFastHost() + "/api/user_info_set";
        return post(url, _nvps);
    }

    @Override
    public IResultList<Tag> listRecommendTags(String subredditName) {
        final String url = conf.getFastHost() + "/api/srtags/byname/" + subredditName + "/.json";
        // Always requests through getStatic. Non-empty results are written to DiskCache, but that
        // cache is never consulted here.
        final String response = getStatic(url);
        IResultList<Tag> list = parser.parseRecommedTags(response);
        if (list != null && !list.isEmpty()) {
            final String key = Utils.url2Path(url);
            DiskCache.put(key, response.getBytes(), 300 * 1);
        }
        return list;
    }

    @Override
    public void saveUserNameAndPasword(String name, String password) {
        // name must be non-null. The trimmed name goes to preferences while the username field
        // keeps it untrimmed, so getUsername can differ from what the next instance loads.
        final SharedPreferences sp = conf.getContext().getSharedPreferences(reddit_preferences, Context.MODE_PRIVATE);
        final SharedPreferences.Editor edit = sp.edit();
        edit.putString("AWRUsername", name.trim());
        edit.putString("AWRPassword", password);
        username = name;
        this.password = password;
        // commit writes synchronously before returning, so credentials saved during login are
        // already persisted when login continues.
        edit.commit();
    }

    @Override
    public String updatePassword(String old_password, String new_password, String verify_password, String email) {
        // Sends the current password, the new password and its confirmation, plus email, to the
        // same /api/update endpoint that verEmail uses.
        final String url = this.conf.getFastHost() + "/api/update";
        final List<NameValuePair> _nvps = new ArrayList<NameValuePair>();
        _nvps.add(new BasicNameValuePair("curpass", old_password));
        _nvps.add(new BasicNameValuePair("api_type", "json"));
        _nvps.add(new BasicNameValuePair("newpass", new_password));
        _nvps.add(new BasicNameValuePair("verpass", verify_password));
        _nvps.add(new BasicNameValuePair("email", email));
        return post(url, _nvps);
    }

    @Override
    public boolean isLoggedin() {
        return loggedin;
    }

    @Override
    public String getUsername() {
        return username;
    }

    /**
     * The credential setters change only the in-memory fields. The preferences stay as they are,
     * so a new instance still loads the last saved values.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getModhash() {
        return modhash;
    }

    /**
     * Changes the modhash that the two-argument votes and postComment send, but not
     * redditUser.modhash, which storyOperate uses.
     */
    public void setModhash(String modhash) {
        this.modhash = modhash;
    }

    @Override
    public RedditUser getRedditUser() {
        return redditUser;
    }

}
