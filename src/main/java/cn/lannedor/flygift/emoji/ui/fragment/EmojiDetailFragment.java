/*
 * Shows one emoji's comment thread as a page of NewEmojiDetailActivity: a PageLoader pages
 * comments into a RecommentAdapter, and the user can post text or emoji comments, reply to other
 * users' comments, delete their own and lock or unlock the emoji. The host activity supplies the
 * EmojiInfo for this page's position, the shared ReplyView and the keyboard listener. ReplyView
 * input comes back through replyCallback, and list taps come through itemListener. After each
 * successful request, the loader's list, its total count and lastCommentCount are updated together
 * so the adapter can be told exact positions. When the view is destroyed, the emoji is broadcast
 * to the app if it is locked or its open value changed.
 */
package cn.lannedor.flygift.emoji.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.lannedor.flygift.emoji.R;
import cn.lannedor.flygift.emoji.adapter.RecommentAdapter;
import cn.lannedor.flygift.emoji.app.BaseActivity;
import cn.lannedor.flygift.emoji.net.BaseRequest;
import cn.lannedor.flygift.emoji.net.BaseStringRequest;
import cn.lannedor.flygift.emoji.bean.EmojiInfo;
import cn.lannedor.flygift.emoji.bean.MultipleInfo;
import cn.lannedor.flygift.emoji.bean.RecommentInfo;
import cn.lannedor.flygift.emoji.tools.DialogUtils;
import cn.lannedor.flygift.emoji.tools.Logger;
import cn.lannedor.flygift.emoji.tools.loader.PageLoader;
import cn.lannedor.flygift.emoji.ui.activity.NewEmojiDetailActivity;
import cn.lannedor.flygift.emoji.widget.ReplyView;
import cn.lannedor.flygift.emoji.widget.pullToLoad.PullLoadMoreRecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.e.a.b_2;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class EmojiDetailFragment extends BaseFragment {
    @Bind(R.id.pull_more_recycler_view)
    PullLoadMoreRecyclerView pullMoreRecyclerView;

    /**
     * Inflated once and reused across view recreation, so the list and its loader survive when the
     * page is rebuilt.
     */
    private View rootView = null;

    private RecommentAdapter adapter = null;

    /**
     * Owns the comment list that the adapter shows. It is created in initCommentList, so it stays
     * null until the first onCreateView.
     */
    private PageLoader<RecommentInfo> commentLoader = null;

    /**
     * Baseline open value, taken in onCreate or updateEmojiInfo. onDestroyView compares it with
     * emojiInfo.open to detect a lock change.
     */
    private  String  openState= "0";

    private KeyboardListener keyboardListener = null;

    private ReplyView replyView = null;

    private EmojiInfo emojiInfo = null;

    /**
     * Comment count the adapter was last told about. showComments compares the list size against
     * it to choose between a range insert and a full refresh.
     */
    private int lastCommentCount = 0;

    private  int  emojiPosition = 0;

    /**
     * Becomes true once this page is the activity's current page, and is then passed to the
     * adapter.
     */
    private boolean  translated = false;

    /**
     * 0 posts a top-level comment and 1 posts a reply to replyTarget. sendComment reads both
     * fields when it is called.
     */
    private  int  replyMode = 0;

    private  RecommentInfo  replyTarget= null;

    /**
     * Set to false after setUserVisibleHint has run the resume logic once.
     */
    boolean firstVisible = true;

    /**
     * The position is stored in the arguments under "emoji_position" and read back in onCreate to
     * fetch this page's EmojiInfo from the activity.
     */
    public static EmojiDetailFragment newInstance(int position) {
        EmojiDetailFragment fragment = new EmojiDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("emoji_position" , position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Deletes a comment on the server by its id. Only on success is the comment removed locally,
     * so a failed request leaves the list unchanged.
     */
    private void deleteComment(final RecommentInfo  info){
        HashMap<String , String> params = new HashMap<String ,String>();
        params.put("id" , info.id);
        getBaseActivity().request(new BaseStringRequest(Request.Method.GET , "http://emoji.api.example/index.php?m=comment&a=delComment" , params){
            @Override
            protected void start() {
                getBaseActivity().showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                getBaseActivity().hideLoading();
                DialogUtils.showToast(getBaseActivity(), getString(R.string.delete_failure));
            }

            @Override
            protected void onSuccess(String response) {
                getBaseActivity().hideLoading();
                DialogUtils.showToast(getBaseActivity() , getString(R.string.delete_success));
                // The comment is looked up again by id, not captured by index, because the list
                // may have changed while the request was in flight.
                int index = indexOfComment(info);
                if(index != -1){
                    commentLoader.getDataList().remove(index);
                    commentLoader.setTotalCount(commentLoader.getTotalCount() - 1);
                    if(adapter != null){
                        // Adapter positions are one ahead of list indices, the same offset
                        // showComments uses, so list index 3 is removed as item 4.
                        adapter.notifyItemRemoved(index + 1);
                        // Keeps the count in step with the shorter list, so the next showComments
                        // does not treat the existing items as newly inserted.
                        lastCommentCount--;
                        adapter.setReplyCount(commentLoader.getTotalCount());
                    }
                }
            }
        });
    }

    /**
     * Posts either a text comment (content) or an emoji comment (eid), as a reply when replyMode
     * is 1 and a target is set.
     */
    private void sendComment(String eid ,String  content){
        // The mode and the parent name and uid are captured now, so a later change to replyMode or
        // replyTarget cannot alter what this response is labelled with.
        final int mode = replyMode;
        final  String  puname = replyTarget == null || mode != 1? "":replyTarget.uname;
        final  String  puid = replyTarget == null || mode != 1? "":replyTarget.uid;
        HashMap<String ,String> params = new HashMap<String ,String>();
        params.put("emoji_id" , emojiInfo.id);
        if(!TextUtils.isEmpty(content)){
            params.put("info" , content);
        }
        if(replyMode == 1 && replyTarget != null){
            params.put("pid" , replyTarget.id);
        }
        if(!TextUtils.isEmpty(eid)){
            params.put("eid" , eid);
        }
        getBaseActivity().request(new BaseRequest<RecommentInfo>(Request.Method.POST , "http://emoji.api.example/index.php?m=comment&a=addcomment"  , params){

            @Override
            protected void start() {
                getBaseActivity().showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                getBaseActivity().hideLoading();
            }

            @Override
            protected void onSuccess(RecommentInfo info) {
                getBaseActivity().hideLoading();
                resetReplyBox();
                info.puname = puname;
                info.puid = puid;
                // A new comment goes to the top, at index 0, and the total count grows by one.
                // showComments then resyncs lastCommentCount.
                if (commentLoader.getDataList() != null) {
                    commentLoader.getDataList().add(0 , info);
                    commentLoader.setTotalCount(commentLoader.getTotalCount() + 1);
                    if(adapter != null){
                        adapter.notifyDataSetChanged();
                    }
                    showComments(commentLoader.getDataList());
                } else {
                    // no list yet: rebuild the adapter and reload from the first page
                    adapter = null;
                    // With no list to insert into, the adapter is dropped and page 0 is reloaded;
                    // the load callback then builds a new adapter.
                    commentLoader.setPage(0);
                    commentLoader.load();
                }
            }

            @Override
            public TypeToken<RecommentInfo> getToken() {
                return new TypeToken<RecommentInfo>() {
                };
            }
        });
    }

    /**
     * Builds the adapter on the first call. After that it notifies only what changed: for example,
     * going from 10 to 20 comments inserts 10 items starting at position 11. A shrink or an equal
     * size triggers a full refresh instead. Nothing happens while the view is unbound and
     * pullMoreRecyclerView is null.
     */
    private  void showComments(List<RecommentInfo> comments){
        if(pullMoreRecyclerView != null){
            if(adapter == null){
                // The adapter shares the loader's own list, so changes to that list are visible to
                // it after a notify call.
                adapter = new RecommentAdapter(getBaseActivity() , commentLoader.getDataList() , itemListener);
                adapter.setEmojiInfo(emojiInfo);
                adapter.setReplyView(replyView);
                adapter.setTranslation(translated);
                pullMoreRecyclerView.setAdapter(adapter);
                lastCommentCount = comments.size();
            } else {
                adapter.setReplyView(replyView);
                if(lastCommentCount < comments.size() ){
                    adapter.notifyItemRangeInserted(lastCommentCount + 1 , comments.size() - lastCommentCount);
                } else {
                    adapter.notifyDataSetChanged();
                }
                lastCommentCount = comments.size();

            }
            // The reply count shows the server's total, not the number of comments loaded so far.
            adapter.setReplyCount(commentLoader.getTotalCount());
        }


    }

    /**
     * Linear search by comment id that returns the first match. It returns -1 when info is null,
     * when no list is loaded or when no comment matches.
     */
    private int indexOfComment(RecommentInfo  info){
        int position = -1;
        if(info != null){

            if(commentLoader.getDataList()!= null){
                for(int i = 0 ; i < commentLoader.getDataList().size() ; i ++ ){
                    RecommentInfo comment = commentLoader.getDataList().get(i);
                    if(comment.id.equals(info.id)){
                        position = i;
                        break;
                    }
                }
            }

        }
        return position;
    }

    /**
     * Needs pullMoreRecyclerView to be bound already. It is called from onCreateView right after
     * binding.
     */
    private  void  initCommentList(){
        commentLoader = new PageLoader<RecommentInfo>((BaseActivity) getActivity() ,"http://emoji.api.example/index.php?m=comment&a=emojiCommentList" ,pullMoreRecyclerView){

            @Override
            public void onLoadFinish() {
                // Each completed load also refreshes the emoji's details, so like and lock data
                // stay current alongside the comments.
                loadEmojiDetail();
                showComments(commentLoader.getDataList());
            }

            @Override
            public void refresh() {
                super.refresh();
                loadEmojiDetail();
            }

            @Override
            public TypeToken<MultipleInfo<RecommentInfo>> getTypeToken() {
                return new TypeToken<MultipleInfo<RecommentInfo>>(){};
            }

            @Override
            public void onDataLoaded(List<RecommentInfo> data) {
               showComments(data);
            }
        };
        Map<String , String> params = new HashMap<String , String>();
        if(emojiInfo != null){
            // Uses eid when it is set and id otherwise. Without emojiInfo, no emoji_id is sent.
            params.put("emoji_id" , TextUtils.isEmpty(emojiInfo.eid)? emojiInfo.id: emojiInfo.eid);
        }
        commentLoader.setParams(params);
        pullMoreRecyclerView.setLinearLayout();
        // Any change in scroll state closes the reply box.
        pullMoreRecyclerView.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if(replyView != null){
                    replyView.hideReply();
                }
            }
        });
    }

    /**
     * Fetches fresh details for the current emoji. Failures are ignored, and the old emojiInfo is
     * kept.
     */
    private  void  loadEmojiDetail(){
        if(emojiInfo != null){
            HashMap<String , String> params = new HashMap<String ,String>();
            params.put("id" , TextUtils.isEmpty(emojiInfo.eid)? emojiInfo.id: emojiInfo.eid);
            getBaseActivity().request(new BaseRequest<EmojiInfo>(Request.Method.GET , "http://emoji.api.example/index.php?m=emoji&a=get_emojiLikelist"  , params){
                @Override
                protected void start() {

                }

                @Override
                protected void error(VolleyError error) {

                }

                @Override
                protected void onSuccess(EmojiInfo info) {
                    // Replaces the object, but openState keeps its earlier baseline, so
                    // onDestroyView still compares against the value from before the fetch.
                    emojiInfo = info;
                    // Fills eid from id, so later "eid or id" choices resolve to the same value.
                    if(TextUtils.isEmpty(emojiInfo.eid)){
                        emojiInfo.eid = emojiInfo.id;
                    }
                    if(adapter != null){
                        adapter.setEmojiInfo(emojiInfo);
                    }
                }

                @Override
                public TypeToken<EmojiInfo> getToken() {
                    return new TypeToken<EmojiInfo>(){};
                }
            });
        }
    }

    /**
     * Opens the reply box addressed to replyTarget. It is called only after itemListener has set
     * replyTarget.
     */
    private  void  replyToComment(){
        if(replyView != null){
            replyView.activityReply2(replyTarget.id , replyTarget.uname);

        }

    }

    /**
     * Runs after a comment is posted successfully: it empties the input and closes the box.
     */
    private  void resetReplyBox(){
        if(replyView != null){
            replyView.clearTxt();
            replyView.hideReply();
        }
    }

    private  void  hideActivityKeyboard(){
        NewEmojiDetailActivity activity = (NewEmojiDetailActivity)getBaseActivity();
        if(activity != null){
            activity.hideGuide();
        }
    }

    /**
     * Resets the openState baseline to the new emoji's open value, so onDestroyView only reports
     * lock changes made after this call.
     */
    public void  updateEmojiInfo(EmojiInfo info , boolean loadEmoji){
        emojiInfo = info;
        if(emojiInfo != null){
           openState = emojiInfo.open;
        }

            showComments(commentLoader.getDataList());
    }

    /**
     * A null argument is ignored and the current reply view is kept. A non-null one has
     * replyCallback registered on it and is passed to the adapter if the adapter exists.
     */
    public void setReplyView(ReplyView  reply){
        if(reply != null){
            replyView = reply;
            this.replyView.setCallback(replyCallback);
            if(adapter != null){
                adapter.setReplyView(replyView);
            }
        }

    }

    public  void  sendEmojiReply(String  eid){
        if(emojiInfo != null){
            sendComment(eid , null);
        }
    }

    public EmojiInfo getEmojiInfo() {
        return emojiInfo;
    }

    /**
     * Sends the opposite of the current open value: "1" sends "0", and anything else sends "1". On
     * success the local value flips the same way.
     */
    public  void  toggleEmojiLock(){
        final TreeMap<String,String> params = new TreeMap<String,String>();
        params.put("eid", emojiInfo.id);
        params.put("open", "1".equals(emojiInfo.open) ? "0" : "1");
        getBaseActivity().request(new BaseStringRequest(Request.Method.GET , "http://emoji.api.example/index.php?m=emoji&a=openEmoji" , params){
            @Override
            protected void start() {
                getBaseActivity().showLoading();
            }

            @Override
            protected void error(VolleyError error) {
                getBaseActivity().hideLoading();
                // Shows the error's message as a toast.
                DialogUtils.showToast( getActivity() , error.getMessage());
            }

            @Override
            protected void onSuccess(String response) {
                getBaseActivity().hideLoading();
                if("1".equals(emojiInfo.open)){
                    emojiInfo.open = "0";
                    DialogUtils.showToast(getActivity(), R.string.lock_success);
                    b_2.a(getActivity(), "myEmojiLock");
                }else{
                    emojiInfo.open = "1";
                    DialogUtils.showToast(getActivity(), R.string.unlock_success);
                    b_2.a(getActivity(), "myEmojiUnlock");
                }
                if(adapter != null){
                    // Position 0 is refreshed because the lock state changed.
                    adapter.notifyItemChanged(0);
                }
            }
        });
    }
    /**
     * Requires the host to be NewEmojiDetailActivity, because of the casts. The emoji for this
     * page comes from the activity by the position stored in newInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null){
            emojiPosition = bundle.getInt("emoji_position");
             emojiInfo =((NewEmojiDetailActivity) getActivity()).getEmojiInfo(emojiPosition);
            if(emojiInfo != null){
                openState=emojiInfo.open;
            }
            keyboardListener = ((NewEmojiDetailActivity) getActivity()).getGuideListener();
        }
        Logger.error("mPosititon = "+ emojiPosition);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        if(rootView == null){
            // Inflated without a parent, so it is not attached here; the caller adds it to the
            // container.
            rootView = inflater.inflate(R.layout.layout_emoji_detail_content  , null);
            ButterKnife.bind(this , rootView);
            initCommentList();
        }else {
            // On reuse, the cached view is removed from the container first, because Android
            // refuses to add a view that still has a parent.
            container.removeView(rootView);
        }
        // Binding runs again on every call because onDestroyView unbinds, which nulls
        // pullMoreRecyclerView.
        ButterKnife.bind(this , rootView);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Broadcasts run before unbinding. Each one is skipped if the activity is finishing.
     */
    @Override
    public void onDestroyView() {
        if(emojiInfo != null){
            // "0" is the value toggleEmojiLock shows as locked. A locked emoji is always sent with
            // the emoji_like action.
            if ("0".equals(emojiInfo.open)) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data" , emojiInfo);
                if(!getActivity().isFinishing()){
                    getBaseActivity().sendActionBroadcast("cn.lannedor.flygift.emoji.emoji_like" , bundle);
                }
            }
            // Sends emoji_change only when the open value now differs from the baseline, for
            // example "1" at creation and "0" now.
            if (openState != null && (!openState.equals(emojiInfo.open))) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("data" , emojiInfo);
                if(!getActivity().isFinishing()){
                    getBaseActivity().sendActionBroadcast("cn.lannedor.flygift.emoji.emoji_change" , bundle);
                }
            }
        }

        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Does its work only while the page is marked visible to the user. Pages resumed off-screen
     * get it later through setUserVisibleHint.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(getUserVisibleHint()) {
            if(getBaseActivity() != null){
                // Translation is switched on only for the page the activity currently shows.
                if(((NewEmojiDetailActivity)getBaseActivity()).getCurrentPosition() == emojiPosition){
                    translated = true;
                    if(adapter != null){
                        adapter.setTranslation( translated);
                    }
                }
                if(((NewEmojiDetailActivity)getBaseActivity()).getReplyView() != null){
                    setReplyView(((NewEmojiDetailActivity)getBaseActivity()).getReplyView());
                }
            }
            if(commentLoader != null){
                // Loads comments on every visible resume, because the loader is rebuilt only when
                // the root view is first created.
                commentLoader.load();
            }
        }

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * A page can be resumed before it is visible, in which case onResume skips its work. The first
     * time such a page becomes visible, the resume logic runs here once.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // the first time the page becomes visible while already resumed, run the resume logic once
        if(firstVisible && isVisibleToUser && isResumed()){
            onResume();
            firstVisible = false;
        }
    }

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean visiable);
    }

    /**
     * Handles taps on list items and the adapter's requests to hide the keyboard.
     */
    RecommentAdapter.onItemListener itemListener = new RecommentAdapter.onItemListener() {
        @Override
        public void hideKeyboard() {
            // Leaves the reply box open while the guide is showing.
            if(replyView != null && !replyView.isShowGuide() ){
                replyView.hideReply();
            }
        }

        @Override
        public void onItemListener(final RecommentInfo info) {
            Logger.info("comment select :"+info.info);
            if(replyView != null ){
                // If the reply box is already open, a tap only closes it. Otherwise the tap opens
                // a reply to another user's comment or offers to delete the user's own comment.
                if(!replyView.isShowing()){
                    if(commentLoader.getDataList() != null){
                        if(info != null && (!info.uid.equals(getBaseActivity().getCurrentUserId()))){
                            replyMode = 1;
                            replyTarget = info;
                            replyToComment();
                        }else if(info != null && info.uid.equals(getBaseActivity().getCurrentUserId())){
                            // own comment: offer to delete it
                            DialogUtils.showConfirmDialog( getBaseActivity() , -1 , null ,  getString(R.string.delete_recomment), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // -1 is DialogInterface.BUTTON_POSITIVE, so only confirming
                                    // the dialog deletes the comment.
                                    if(which == -1){
                                        deleteComment(info);
                                    }
                                }
                            });
                        }
                    }
                }else {
                    replyView.hideReply();
                }

            }

        }
    };


    /**
     * Receives input events from the shared ReplyView and turns them into comment requests or
     * calls on the activity.
     */
    public   ReplyView.Callback replyCallback = new ReplyView.Callback() {
        @Override
        public void KeyboardStatusChange(boolean b) {
            // Hides the activity's guide before passing the new keyboard visibility on to
            // keyboardListener.
            hideActivityKeyboard();
            if(keyboardListener != null){
                keyboardListener.onKeyboardVisibilityChanged(b);
            }
        }

        @Override
        public void openCamera(String path) {
            if(getBaseActivity() != null){
                getBaseActivity().toCameraAndResult();
            }
        }

        @Override
        public void sendReplyEmoji(String s, String eid) {
            hideActivityKeyboard();
            // A non-empty s makes this a reply to replyTarget; an empty s posts a top-level emoji
            // comment.
            replyMode = TextUtils.isEmpty(s) ? 0 : 1;
            sendComment(eid , null);
            b_2.a(getContext(), "u_EmotionpingLunCaoZuo");
        }

        @Override
        public void sendReplyTxt(String s, String content) {
            hideActivityKeyboard();
            // Empty text is never sent, but the b_2.a call below still runs.
            if(!TextUtils.isEmpty(content)){
                replyMode = TextUtils.isEmpty(s) ? 0 : 1;
                sendComment(null , content);
            }
            b_2.a(getContext(), "u_wenZipingLunCaoZuo");
        }

        @Override
        public void showMore() {
            ((NewEmojiDetailActivity)getActivity()).showShareDialog();
        }
    };
}
