/*
 * Drives a customer-service chat session through a chain of synchronous network requests on a
 * shared thread pool: init fetches a client id, its success callback calls connect, and a
 * successful connection then polls every 4 seconds until an agent session is assigned. Once
 * connected, one pool thread polls every 5 seconds for a close by the agent, while the thread that
 * received the session polls every 3 seconds for messages, masking words listed in the words.json
 * asset. The status field and the loop flags are shared across these threads; status gates
 * connecting, sending and closing, and events reach CRMListener objects on the main thread.
 */
package com.renvanex.cs;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.renvanex.cs.entity.ChatEntity;
import com.renvanex.cs.net.CloseConRequest;
import com.renvanex.cs.net.CreateConRequest;
import com.renvanex.cs.net.InitRequest;
import com.renvanex.cs.net.LoopCloseConRequest;
import com.renvanex.cs.net.LoopCreateConRequest;
import com.renvanex.cs.net.LoopGetMessageRequest;
import com.renvanex.cs.net.SendMessageRequest;
import com.renvanex.cs.net.SendPictureRequest;
import com.renvanex.cs.net.VoteRequest;
import com.renvanex.cs.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

public class CRMHelper {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_INITED = 1;
    public static final int STATUS_CONNECTED = 2;

    /**
     * Moves from IDLE to INITED when init succeeds, to CONNECTED once an agent session is
     * assigned, and back to IDLE on either close callback or a disConnect while not connected.
     */
    private int status = STATUS_IDLE;

    private Context mContext;
    private static volatile CRMHelper instance = null;
    /**
     * Bound to the main looper, so toasts and listener callbacks run on the UI thread whichever
     * pool thread posts them.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write lets notifyMsg iterate while other threads add or remove listeners, without a
     * ConcurrentModificationException.
     */
    List<CRMListener> listeners = new CopyOnWriteArrayList<CRMListener>();

    private static final String TAG = CRMHelper.class.getSimpleName();
    /**
     * Twice the core count in workers, and one more for each of the two poll loops, since each
     * holds a worker thread for its whole life.
     */
    ExecutorService threadPool = Executors.newFixedThreadPool(Runtime
            .getRuntime().availableProcessors() * 2 + 2);
    /**
     * Defaults used when setUserInfo is not called first; the user id goes to InitRequest and the
     * nickname to the automatic connect after init.
     */
    private String mUserId = "108219687";
    private String mNickname = "bfcs_default_name";

    /**
     * Set by the init and session callbacks and read by every later request; mSessionId stays
     * unset until an agent session is assigned.
     */
    private String mClientId;
    private String mSessionId;
    private String agentName;
    private String agentId;
    private String time;

    /**
     * Agent messages that begin with this text trigger a CODE_ID_START_VOTE event.
     */
    private static final String VOTE_START_STRING = "哪一项最符合您的使用体验";

    public String getAgentName() {
        return agentName;
    }

    private static final String WORDS_FILENAME = "words.json";

    /**
     * Lazy creation with double-checked locking on a volatile instance field.
     */
    public static CRMHelper getInstance() {
        if (instance == null) {
            synchronized (CRMHelper.class) {
                if (instance == null) {
                    instance = new CRMHelper();
                }
            }
        }

        return instance;
    }

    /**
     * Call this before init so that both values take effect, because the init and connect tasks
     * read these fields only when they run.
     */
    public void setUserInfo(String userId, String nickName) {
        this.mUserId = userId;
        this.mNickname = nickName;
    }

    public void init(final Context context) {
        this.mContext = context;

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Skips the request when already initialised or connected, so repeated init calls
                // do not fetch a new client id.
                if (status == STATUS_IDLE) {
                    new InitRequest(mContext, initCallback, mUserId)
                            .doRequestSync();
                }
            }
        });
        // Runs on the caller's thread, so asset reading happens there; when the file is absent,
        // the word list keeps its previous contents.
        initWords(context);
    }

    private void initWords(Context context) {
        if (isWordsFileExist(context)) {
            loadWords(context);
        }
    }

    /**
     * Static, so the list is shared by every instance, and each load replaces its contents.
     */
    private static List<String> words = new ArrayList<String>();

    private void loadWords(Context context) {
        BufferedReader reader = null;
        try {
            AssetManager am = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(
                    am.open(WORDS_FILENAME)));

            // Lines are joined without newlines and then parsed as one JSON array of strings.
            StringBuffer sb = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONArray jsonArray = new JSONArray(sb.toString());
            // Text that fails to parse as an array leaves the previous words in place; each entry
            // is trimmed of surrounding whitespace.
            words.clear();
            for (int i = 0; i < jsonArray.length(); i++) {
                words.add(jsonArray.getString(i).trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private boolean isWordsFileExist(Context context) {
        try {
            // Only the top level of the assets is listed, so words.json must sit at the asset
            // root.
            String[] list = context.getAssets().list("");
            for (String fileName : list) {
                if (fileName.equals(WORDS_FILENAME)) {
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Words are applied in list order, so masking an earlier word can stop a later, overlapping
     * word from matching.
     */
    public String filterMsg(String msg) {
        for (String word : words) {
            msg = replaceWord(msg, word);
        }

        return msg;
    }

    /**
     * Replaces every occurrence with one asterisk per character; for example, abc in xabcyabc
     * gives x***y***.
     */
    private String replaceWord(String msg, String word) {
        if (msg.contains(word)) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < word.length(); i++) {
                sb.append('*');
            }
            msg = msg.replace(word, sb.toString());
        }
        return msg;
    }

    /**
     * On success it records the client id, moves to INITED and at once queues connect with the
     * stored nickname; on failure it resets to IDLE so a later init tries again, and shows a
     * toast.
     */
    private InitRequest.Callback initCallback = new InitRequest.Callback() {

        @Override
        public void onSuccess(String clientId) {
            mClientId = clientId;
            status = STATUS_INITED;
            connect(mNickname);
            Log.v(TAG, "clientId:" + clientId);
        }

        @Override
        public void onFail(int errorId, String errorMsg) {
            status = STATUS_IDLE;
            showToast(errorId, "初始化失败");
        }
    };

    /**
     * A duplicate add is ignored, so each listener receives each event once.
     */
    public void addListener(CRMListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CRMListener listener) {
        listeners.remove(listener);
    }

    /**
     * errorId is not used; only the text is shown, with the context stored by init, so init must
     * have run.
     */
    private void showToast(int errorId, final String errorMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Proceeds only when status is INITED; a call before init succeeds, or once a session is
     * CONNECTED, only prints a message.
     */
    public void connect(final String nickname) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_INITED) {
                    // Reset to true here so a reconnect after a previous disConnect starts polling
                    // again, while a disConnect during the request still stops it.
                    loopConnect = true;
                    new CreateConRequest(mContext, createConCallback, mClientId,
                            nickname).doRequestSync();
                } else {
                    System.out.println("Talvik 未初始化成功");
                }
            }
        });
    }

    /**
     * The success handler runs on the request's thread and keeps it, sleeping 4 seconds before
     * each assignment poll until the session callback or disConnect clears loopConnect.
     */
    private CreateConRequest.Callback createConCallback = new CreateConRequest.Callback() {
        @Override
        public void onSuccess(int queueLength, String message) {
            notifyMsg(CRMListener.CODE_ID_CONNECT_SUCCESS, null);
            while (loopConnect) {
                try {
                    Thread.sleep(4000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new LoopCreateConRequest(mContext, createSessionCallback,
                        mClientId).doRequestSync();
            }
        }

        @Override
        public void onFail(int errorId, String errorMsg) {
            showToast(errorId, "连接服务器失败，" + errorMsg);
        }

    };

    /**
     * Cleared by a successful session assignment or by disConnect while not connected, and set
     * again by each connect.
     */
    private boolean loopConnect = true;
    /**
     * Stops the assignment poll, stores the agent and session data, and then starts the two
     * session polls.
     */
    private LoopCreateConRequest.Callback createSessionCallback = new LoopCreateConRequest.Callback() {
        @Override
        public void onSuccess(String agentId, String agentName,
                              String clientId, String sessionId, String time) {
            loopConnect = false;
            CRMHelper.this.agentId = agentId;
            CRMHelper.this.agentName = agentName;
            CRMHelper.this.time = time;
            System.out.println("Talvik LoopCreateConRequest:" + clientId
                    + " mClientId:" + mClientId);
            mSessionId = sessionId;
            notifyMsg(CRMListener.CODE_ID_CS_CONNECTED, null);
            // Must be set before startLoopCloseCon, which starts nothing unless status is
            // CONNECTED.
            status = STATUS_CONNECTED;
            // Close polling starts on its own pool thread first, since the message loop then
            // blocks this thread until a close stops it.
            startLoopCloseCon();
            startGetMessageLoop();
        }

        @Override
        public void onFail(int errorId, String errorMsg) {
            System.out.println("Talvik LoopCreateCon Error:" + errorMsg);
        }
    };

    /**
     * True while the close poll should continue; either close callback or disConnect clears it.
     */
    private boolean loopCloseCon = true;
    /**
     * The agent closed the session: both polls stop and status returns to IDLE, so connect is
     * refused until init runs again.
     */
    private LoopCloseConRequest.Callback loopCloseCallback = new LoopCloseConRequest.Callback() {
        @Override
        public void onSuccess() {
            System.out.println("Talvik loopCloseCallback Success:客服关闭连接");
            loopCloseCon = false;
            loopGetMessage = false;
            status = STATUS_IDLE;
        }

        @Override
        public void onFail(int errorId, String errorMsg) {
            System.out.println("Talvik loopCloseCallback Fail:" + errorMsg);
        }
    };

    /**
     * Sleeps 5 seconds before every check, so the first check comes 5 seconds after connecting;
     * the loop holds one pool thread until a close clears the flag.
     */
    public void startLoopCloseCon() {
        if (status == STATUS_CONNECTED) {
            loopCloseCon = true;
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    while (loopCloseCon) {
                        try {
                            Thread.sleep(5 * 1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        new LoopCloseConRequest(mContext, loopCloseCallback,
                                mClientId, mSessionId).doRequestSync();
                    }
                }
            });
        }
    }

    /**
     * A close the user asked for ends the session as an agent close does: both polls stop and
     * status returns to IDLE.
     */
    private CloseConRequest.Callback closeConCallback = new CloseConRequest.Callback() {
        @Override
        public void onSuccess() {
            System.out.println("Talvik Close Con Success");
            loopCloseCon = false;
            loopGetMessage = false;
            status = STATUS_IDLE;
        }

        @Override
        public void onFail(int errorId, String errorMsg) {
            System.out.println("Talvik Close Con Error" + errorMsg);
        }
    };

    /**
     * When connected, it asks the server to close and leaves the flags to closeConCallback;
     * otherwise it stops any pending polls locally, including the wait for an agent, and resets to
     * IDLE.
     */
    public void disConnect() {
        if (status == STATUS_CONNECTED) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // If this request fails, status stays CONNECTED and both polls keep running.
                    new CloseConRequest(mContext, closeConCallback, mSessionId)
                            .doRequestSync();
                }
            });
        } else {
            loopConnect = false;
            loopCloseCon = false;
            loopGetMessage = false;
            status = STATUS_IDLE;
        }
    }

    public interface SendMessageCallback {
        void onSuccess();

        void onFail(int errorId, String errorMsg);
    }

    /**
     * Sends only while CONNECTED; otherwise it shows a toast and never calls smCallback. Result
     * callbacks are posted to the main thread.
     */
    public void sendMessage(final ChatEntity chatEntity,
                            final SendMessageCallback smCallback) {
        if (status == STATUS_CONNECTED) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    SendMessageRequest.Callback callback = new SendMessageRequest.Callback() {
                        @Override
                        public void onSuccess() {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    smCallback.onSuccess();
                                }
                            });
                        }

                        @Override
                        public void onFail(final int errorId, final String errorMsg) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    smCallback.onFail(errorId, errorMsg);
                                }
                            });

                        }
                    };
                    // The outgoing content is sent as given; only incoming messages pass through
                    // filterMsg.
                    new SendMessageRequest(mContext, callback, mClientId,
                            mSessionId, chatEntity.timestamp, chatEntity.content)
                            .doRequestSync();
                }
            });
        } else {
            showToast(0, "客服未连接，请稍候");
        }
    }

    /**
     * Follows the same path as sendMessage, passing chatEntity.content to SendPictureRequest.
     */
    public void sendPicture(final ChatEntity chatEntity, final SendMessageCallback smCallback) {
        if (status == STATUS_CONNECTED) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    SendPictureRequest.Callback callback = new SendPictureRequest.Callback() {
                        @Override
                        public void onSuccess() {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    smCallback.onSuccess();
                                }
                            });
                        }

                        @Override
                        public void onFail(final int errorId, final String errorMsg) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    smCallback.onFail(errorId, errorMsg);
                                }
                            });
                        }
                    };

                    new SendPictureRequest(mContext, callback, mClientId,
                            mSessionId, chatEntity.timestamp, chatEntity.content)
                            .doRequestSync();
                }
            });
        } else {
            showToast(0, "客服未连接，请稍候");
        }
    }

    /**
     * Starts false and is set by startGetMessageLoop; either close callback or disConnect clears
     * it.
     */
    private boolean loopGetMessage;

    /**
     * Blocks the calling thread, sleeping 3 seconds before each poll, until a close clears the
     * flag; the session callback calls it, so the loop runs on that pool thread.
     */
    public void startGetMessageLoop() {
        loopGetMessage = true;
        while (loopGetMessage) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            new LoopGetMessageRequest(mContext, loopMessageCallback, mSessionId)
                    .doRequestSync();
        }
    }

    /**
     * Time of the newest message already delivered; items at or before it are skipped, so repeated
     * polls do not deliver a message twice.
     */
    private long lastMsgTime = 0;

    private LoopGetMessageRequest.Callback loopMessageCallback = new LoopGetMessageRequest.Callback() {
        @Override
        public void onSuccess(List<LoopGetMessageRequest.MessageItem> msgList) {
            if (msgList == null || msgList.isEmpty()) {
                return;
            }

            boolean showVote = false;
            LinkedList<ChatEntity> lists = new LinkedList<ChatEntity>();
            for (LoopGetMessageRequest.MessageItem item : msgList) {
                // With item times 10, 30 and 20 and lastMsgTime 0, items 10 and 30 pass and
                // lastMsgTime becomes 30, so 20 is dropped.
                if (item.time > lastMsgTime) {
                    ChatEntity chatEntity = new ChatEntity();
                    chatEntity.chatType = ChatEntity.CHATTYPE_FROM_CS;
                    chatEntity.timestamp = item.time;
                    chatEntity.content = filterMsg(item.content);
                    // Each new item overwrites the flag, so only the last new message decides
                    // whether a vote starts.
                    if (chatEntity.content != null && chatEntity.content.startsWith(VOTE_START_STRING)) {
                        showVote = true;
                    } else {
                        showVote = false;
                    }

                    lists.add(chatEntity);
                    lastMsgTime = item.time;
                }
            }

            // The new messages go out as one list event, posted before any vote event.
            if (!lists.isEmpty()) {
                notifyMsg(CRMListener.CODE_ID_MSG_NOTIFY, lists);
            }

            if (showVote) {
                notifyMsg(CRMListener.CODE_ID_START_VOTE, null);
            }
        }

        @Override
        public void onFail(int errorId, String errorMsg) {
            System.out.println("Talvik LoopGetMessageRequest Fail:" + errorMsg);
        }
    };

    public void goodVote(String ratingComments) {
        vote(VoteRequest.VOTE_LEVEL_VERY_GOOD, ratingComments);
    }

    public void badVote(String ratingComments) {
        vote(VoteRequest.VOTE_LEVEL_VERY_BAD, ratingComments);
    }

    public void middleVote(String ratingComments) {
        vote(VoteRequest.VOTE_LEVEL_MIDDLE, ratingComments);
    }

    /**
     * Submits the top rating with no comment.
     */
    public void vote() {
        vote(VoteRequest.VOTE_LEVEL_VERY_GOOD, "");
    }

    /**
     * ratingId must be a valid index into VoteRequest.VOTE_MSG. The vote text is built first and
     * is sent as a chat message only after the vote succeeds; that send needs status CONNECTED and
     * otherwise only shows a toast.
     */
    public void vote(final int ratingId, final String ratingComments) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                final String msg = getVoteContent(ratingId, ratingComments);
                VoteRequest.Callback voteCallback = new VoteRequest.Callback() {
                    @Override
                    public void onSuccess() {
                        System.out.println("Talvik 点评成功，同时发送评论的消息");
                        final ChatEntity entity = new ChatEntity(
                                ChatEntity.CHATTYPE_FROM_USER,
                                TimeUtils.getCurrentTimeMillis(), msg);
                        sendMessage(entity, new SendMessageCallback() {
                            @Override
                            public void onSuccess() {
                                // Runs on the main thread, after the server accepts the vote
                                // message, and carries the entity that was sent.
                                notifyMsg(CRMListener.CODE_ID_VOTE_MSG_NOTIFY,
                                        entity);
                            }

                            @Override
                            public void onFail(int errorId, String errorMsg) {
                                System.out.println("Talvik voteMsgCallback 失败："
                                        + errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errorId, String errorMsg) {
                        System.out.println("Talvik 点评失败：" + errorMsg);
                    }
                };
                new VoteRequest(mContext, voteCallback, mSessionId, ratingId,
                        ratingComments).doRequestSync();
            }
        });
    }

    /**
     * Posts one task per listener to the main thread, so listeners see events in posting order,
     * and a listener removed after posting still receives that event.
     */
    private void notifyMsg(int id, Object object) {
        for (final CRMListener listener : listeners) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onCallback(id, object);
                }
            });

        }
    }

    /**
     * Null or empty comments become 无; for example, rating 0 with comment ok gives 评论：, then
     * VOTE_MSG[0], then 备注：ok.
     */
    public String getVoteContent(int ratingId, String ratingComments) {
        if (TextUtils.isEmpty(ratingComments)) {
            ratingComments = "无";
        }
        return "评论：" + VoteRequest.VOTE_MSG[ratingId] + " 备注：" + ratingComments;
    }

}
