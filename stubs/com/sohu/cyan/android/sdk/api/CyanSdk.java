// Stand-in for the Sohu Cyan (畅言) comment SDK's com.sohu.cyan.android.sdk.api.CyanSdk: the comment service.
// Topics and comments are kept on the device, in the app's files dir (cyan_comments.json, via fastjson),
// and the signed-in account in SharedPreferences. Every answer comes on the main thread.
package com.sohu.cyan.android.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sohu.cyan.android.sdk.entity.Comment;
import com.sohu.cyan.android.sdk.entity.Passport;
import com.sohu.cyan.android.sdk.entity.ReplySendComment;
import com.sohu.cyan.android.sdk.exception.CyanException;
import com.sohu.cyan.android.sdk.http.CyanRequestListener;
import com.sohu.cyan.android.sdk.http.response.SubmitResp;
import com.sohu.cyan.android.sdk.http.response.TopicCommentsResp;
import com.sohu.cyan.android.sdk.http.response.TopicLoadResp;
import com.sohu.cyan.android.sdk.http.response.UserCommentResp;
import com.sohu.cyan.android.sdk.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

public class CyanSdk {

    private static final String FILE_NAME = "cyan_comments.json";
    private static CyanSdk instance;

    private Context context;
    private SharedPreferences prefs;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /** topic source id -> topic id; ids run 1, 2, 3... */
    private JSONObject topics = new JSONObject();
    /** every comment, oldest first: comment_id n sits at index n - 1 */
    private ArrayList<Comment> comments = new ArrayList<Comment>();

    public static synchronized CyanSdk getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CyanSdk(context.getApplicationContext());
        }
        return instance;
    }

    private CyanSdk(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("cyan_sdk", Context.MODE_PRIVATE);
        File file = new File(context.getFilesDir(), FILE_NAME);
        if (file.exists()) {
            try {
                JSONObject root = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
                topics = root.getJSONObject("topics");
                comments.addAll(root.getJSONArray("comments").toJavaList(Comment.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** null until setAccountInfo has signed a user in. */
    public String getAccessToken() {
        return prefs.getString("access_token", null);
    }

    /**
     * 登录: signs in the app's user (isvReferId is the app's own user id); later comments carry
     * this nickname and avatar.
     */
    public void setAccountInfo(String isvReferId, String nickname, String imgUrl, final CallBack callBack) {
        if (StringUtil.isBlank(isvReferId)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callBack.error(new CyanException("isv_refer_id is empty"));
                }
            });
            return;
        }
        // The token is a random UUID made on the device and only ever tested for null, whereas the
        // Cyan SDK gets its token from Cyan's servers at sign-in.
        prefs.edit().putString("access_token", UUID.randomUUID().toString()).putString("isv_refer_id", isvReferId)
                .putString("nickname", nickname).putString("img_url", imgUrl).commit();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.success();
            }
        });
    }

    /**
     * Finds the topic of a source id, making it on first use, with its first page of comments
     * (newest first) and its hot comments (those answered most, at most hotSize). url, title,
     * categoryId, orderBy, style, depth and subSize change nothing here: the floors are always the
     * whole chain.
     */
    public synchronized void loadTopic(String topicSourceId, String topicUrl, String topicTitle, String topicCategoryId,
                                       int pageSize, int hotSize, String orderBy, String style, int depth, int subSize,
                                       CyanRequestListener<TopicLoadResp> listener) {
        if (StringUtil.isBlank(topicSourceId)) {
            fail(listener, "topic source id is empty");
            return;
        }
        Long topicId = topics.getLong(topicSourceId);
        if (topicId == null) {
            // Topic ids are counted on the device (the next one is the number of topics plus one),
            // while the Cyan SDK takes topic ids from Cyan's servers.
            topicId = (long) topics.size() + 1;
            topics.put(topicSourceId, topicId);
            try {
                save();
            } catch (IOException e) {
                topics.remove(topicSourceId);
                fail(listener, e.toString());
                return;
            }
        }
        ArrayList<Comment> list = topicComments(topicId);
        TopicLoadResp resp = new TopicLoadResp();
        resp.topic_id = topicId;
        resp.cmt_sum = list.size();
        resp.comments = page(list, pageSize, 1);
        resp.hots = hots(list, hotSize);
        succeed(listener, resp);
    }

    /** One page (pageNo from 1) of a topic's comments, newest first. */
    public synchronized void getTopicComments(long topicId, int pageSize, int pageNo, String orderBy, String style,
                                              int depth, int subSize, CyanRequestListener<TopicCommentsResp> listener) {
        if (topicId < 1 || topicId > topics.size()) {
            fail(listener, "no topic " + topicId);
            return;
        }
        TopicCommentsResp resp = new TopicCommentsResp();
        resp.comments = page(topicComments(topicId), pageSize, pageNo);
        succeed(listener, resp);
    }

    /** 发表评论: replyId is the comment answered, 0 for a new comment. Needs a signed-in user. */
    public synchronized void submitComment(long topicId, String content, long replyId,
                                           CyanRequestListener<SubmitResp> listener) {
        Comment reply = find(replyId);
        if (getAccessToken() == null) {
            fail(listener, "not signed in");
        } else if (topicId < 1 || topicId > topics.size()) {
            fail(listener, "no topic " + topicId);
        } else if (StringUtil.isBlank(content)) {
            fail(listener, "content is empty");
        } else if (replyId != 0 && (reply == null || reply.topic_id != topicId)) {
            fail(listener, "no comment " + replyId + " in topic " + topicId);
        } else {
            Comment comment = new Comment();
            comment.comment_id = comments.size() + 1;
            comment.topic_id = topicId;
            comment.reply_id = replyId;
            comment.content = content;
            comment.create_time = System.currentTimeMillis();
            comment.ip_location = "";
            comment.passport = new Passport();
            comment.passport.isv_refer_id = prefs.getString("isv_refer_id", null);
            comment.passport.nickname = prefs.getString("nickname", null);
            comment.passport.img_url = prefs.getString("img_url", null);
            comments.add(comment);
            try {
                save();
            } catch (IOException e) {
                comments.remove(comment);
                fail(listener, e.toString());
                return;
            }
            SubmitResp resp = new SubmitResp();
            resp.id = comment.comment_id;
            succeed(listener, resp);
        }
    }

    /** One page (pageNo from 1) of the signed-in user's comments, newest first. */
    public synchronized void getUserComments(int pageSize, int pageNo, CyanRequestListener<UserCommentResp> listener) {
        if (getAccessToken() == null) {
            fail(listener, "not signed in");
            return;
        }
        String userId = prefs.getString("isv_refer_id", null);
        ArrayList<ReplySendComment> list = new ArrayList<ReplySendComment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment comment = comments.get(i);
            if (comment.passport != null && userId.equals(comment.passport.isv_refer_id)) {
                ReplySendComment item = new ReplySendComment();
                item.content = comment.content;
                item.create_time = comment.create_time;
                item.ip_location = comment.ip_location;
                item.passport = comment.passport;
                list.add(item);
            }
        }
        UserCommentResp resp = new UserCommentResp();
        resp.comments = page(list, pageSize, pageNo);
        succeed(listener, resp);
    }

    private Comment find(long commentId) {
        return commentId >= 1 && commentId <= comments.size() ? comments.get((int) commentId - 1) : null;
    }

    private Comment copy(Comment src) {
        Comment comment = new Comment();
        comment.comment_id = src.comment_id;
        comment.topic_id = src.topic_id;
        comment.reply_id = src.reply_id;
        comment.content = src.content;
        comment.create_time = src.create_time;
        comment.ip_location = src.ip_location;
        comment.passport = src.passport;
        return comment;
    }

    /** The topic's comments newest first, each with its floors (the comment answered first, the chain's first last). */
    private ArrayList<Comment> topicComments(long topicId) {
        ArrayList<Comment> list = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).topic_id != topicId) {
                continue;
            }
            Comment comment = copy(comments.get(i));
            Comment floor = find(comment.reply_id);
            if (floor != null) {
                comment.comments = new ArrayList<Comment>();
                while (floor != null) {
                    comment.comments.add(copy(floor));
                    floor = find(floor.reply_id);
                }
            }
            list.add(comment);
        }
        return list;
    }

    /** Comments that have answers, the most answered first, at most hotSize. */
    private ArrayList<Comment> hots(ArrayList<Comment> list, int hotSize) {
        final HashMap<Long, Integer> answers = new HashMap<Long, Integer>();
        for (Comment comment : list) {
            if (comment.reply_id != 0) {
                Integer count = answers.get(comment.reply_id);
                answers.put(comment.reply_id, count == null ? 1 : count + 1);
            }
        }
        ArrayList<Comment> hots = new ArrayList<Comment>();
        for (Comment comment : list) {
            if (answers.containsKey(comment.comment_id)) {
                hots.add(comment);
            }
        }
        Collections.sort(hots, new Comparator<Comment>() {
            @Override
            public int compare(Comment a, Comment b) {
                return answers.get(b.comment_id) - answers.get(a.comment_id);
            }
        });
        return page(hots, hotSize, 1);
    }

    private <T> ArrayList<T> page(ArrayList<T> list, int pageSize, int pageNo) {
        int from = (pageNo - 1) * pageSize;
        if (pageSize <= 0 || from < 0 || from >= list.size()) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(list.subList(from, Math.min(from + pageSize, list.size())));
    }

    private void save() throws IOException {
        JSONObject root = new JSONObject();
        root.put("topics", topics);
        root.put("comments", comments);
        Files.write(new File(context.getFilesDir(), FILE_NAME).toPath(), JSON.toJSONString(root).getBytes("UTF-8"));
    }

    private <T> void succeed(final CyanRequestListener<T> listener, final T data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestSucceeded(data);
            }
        });
    }

    private void fail(final CyanRequestListener<?> listener, final String message) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFailed(new CyanException(message));
            }
        });
    }
}
