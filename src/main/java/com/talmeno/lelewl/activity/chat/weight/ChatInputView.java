/*
 * Chat input bar that switches between a text field and a hold-to-speak button. It shows send only
 * while text is present and more otherwise, and opens one shared panel holding either the
 * extension grid or the emotion grid. Every user action goes to the InputViewLisenter, which
 * handlers call without a null check, so initView and setInputViewLisenter must both run before
 * the user touches the bar. The emotion grid lists built-in emojicons followed by stored fav
 * emotions and is rebuilt on each emotion-button click. A tapped emojicon is inserted at the
 * cursor, while favourites go to the listener.
 */
package com.talmeno.lelewl.activity.chat.weight;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeno.lelewl.R;
import com.talmeno.lelewl.activity.chat.weight.emojicon.Emojicon;
import com.talmeno.lelewl.activity.chat.weight.emojicon.SmileUtils;
import com.talmeno.lelewl.model.EmotionInfo;
import com.talmeno.sdk.dbhelper.HTDatabaseManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天输入栏：文字/语音切换、表情面板（表情 + 收藏的表情）、"+" 扩展面板
 */
public class ChatInputView extends LinearLayout {
    private Activity activity;
    private EditText etContent;
    private Button btnVoice, btnSpeak, btnSend, btnMore;
    private View panel;
    private GridView gvExtend, gvEmotion;
    /**
     * Extension entries passed to initView; grid positions index straight into this array, so its
     * order is the on-screen order.
     */
    private ExtendInfo[] items;
    /**
     * Mixed Emojicon and EmotionInfo list backing the emotion grid; it stays empty until the
     * emotion button is first clicked.
     */
    private final List<Object> emotions = new ArrayList<>();
    private InputViewLisenter lisenter;

    /**
     * Only inflates the bar into itself; child views are looked up in initView, so no field is
     * usable before that call.
     */
    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_chat_input, this);
    }

    /**
     * Binds views and wires every handler; items must be set before the grids lay out, since the
     * extension adapter reads its length.
     */
    public void initView(Activity activity, View belowView, ExtendInfo[] items) {
        this.activity = activity;
        this.items = items;
        etContent = findViewById(R.id.et_sendmessage);
        btnVoice = findViewById(R.id.btn_set_mode_voice);
        btnSpeak = findViewById(R.id.btn_press_to_speak);
        btnSend = findViewById(R.id.btn_send);
        btnMore = findViewById(R.id.btn_more);
        panel = findViewById(R.id.ll_panel);
        gvExtend = findViewById(R.id.gv_extend);
        gvEmotion = findViewById(R.id.gv_emotion);
        gvExtend.setAdapter(new GridAdapter(false));
        gvEmotion.setAdapter(new GridAdapter(true));

        etContent.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Example: typing "a" shows send and hides more; deleting back to empty reverses it.
            public void afterTextChanged(Editable s) {
                boolean empty = TextUtils.isEmpty(s);
                btnSend.setVisibility(empty ? GONE : VISIBLE);
                btnMore.setVisibility(empty ? VISIBLE : GONE);
            }
        });
        etContent.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // On finger release the panel is closed before the field takes the keyboard;
                // returning false lets the EditText still handle the touch.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    panel.setVisibility(GONE);
                    lisenter.onEditTextUp();
                }
                return false;
            }
        });
        etContent.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                return lisenter.onEditTextLongClick();
            }
        });
        btnSend.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The text is captured before the field is cleared and is passed on untrimmed.
                String content = etContent.getText().toString();
                etContent.setText("");
                lisenter.onSendButtonClicked(content);
            }
        });
        btnVoice.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The mode is read from the speak button. If it is hidden, the bar switches to
                // voice by showing it and hiding the text field, and the label then offers the
                // keyboard.
                boolean toVoice = btnSpeak.getVisibility() != VISIBLE;
                btnSpeak.setVisibility(toVoice ? VISIBLE : GONE);
                etContent.setVisibility(toVoice ? GONE : VISIBLE);
                btnVoice.setText(toVoice ? R.string.input_keyboard : R.string.input_voice);
                panel.setVisibility(GONE);
                hideSoftInput();
            }
        });
        btnSpeak.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Press-to-talk is left entirely to the listener, whose return value decides
                // whether the touch is consumed.
                return lisenter.onPressToSpeakBtnTouch(v, event);
            }
        });
        btnMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                togglePanel(gvExtend);
            }
        });
        findViewById(R.id.btn_emoticon).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Rebuilt on every click so newly stored favourites appear. Built-ins come first,
                // then favourites, and the adapter is refreshed before the panel opens.
                emotions.clear();
                for (Emojicon emojicon : SmileUtils.getEmojicons()) {
                    emotions.add(emojicon);
                }
                emotions.addAll(HTDatabaseManager.getInstance().getTypeEmotion("fav"));
                ((BaseAdapter) gvEmotion.getAdapter()).notifyDataSetChanged();
                togglePanel(gvEmotion);
            }
        });
        gvExtend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                panel.setVisibility(GONE);
                // Dispatches by the entry's flag id, not by position, so entries may come in any
                // order; an unknown flag only closes the panel.
                switch (ChatInputView.this.items[position].getFlagId()) {
                    case ExtendInfo.MENU_TAKEPIC: lisenter.onPhotoItemClicked(); break;
                    case ExtendInfo.MENU_IMAGE: lisenter.onAlbumItemClicked(); break;
                    case ExtendInfo.MENU_LOCATION: lisenter.onLocationItemClicked(); break;
                    case ExtendInfo.MENU_VIDEO_CALL: lisenter.onCallItemClicked(); break;
                    case ExtendInfo.MENU_REDPACKET: lisenter.onRedPackageItemClicked(); break;
                    case ExtendInfo.MENU_COLLECTION: lisenter.onCollectionItemClicked(); break;
                    case ExtendInfo.MENU_FILE: lisenter.onFileItemClicked(); break;
                    case ExtendInfo.MENU_TRANSFER: lisenter.onTransferItemClicked(); break;
                    case ExtendInfo.MENU_VIDEO: lisenter.onVideoItemClicked(); break;
                }
            }
        });
        gvEmotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches emotions because the adapter reads the same list.
                Object item = emotions.get(position);
                if (item instanceof Emojicon) {
                    // Inserted at the selection start, so the text after the cursor is kept.
                    etContent.getText().insert(etContent.getSelectionStart(), ((Emojicon) item).getEmojiText());
                } else {
                    lisenter.onFavExpressClicked((EmotionInfo) item);
                }
            }
        });
        gvEmotion.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = emotions.get(position);
                // Only favourites react to a long press; for emojicons it returns false and leaves
                // the press unconsumed.
                if (item instanceof EmotionInfo) {
                    lisenter.onFavExpressLongClicked((EmotionInfo) item);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Opens when the panel is hidden or shows the other grid, and closes only when the same grid
     * is already showing. Example: the panel is open on emotions and more is clicked, so open is
     * true and it switches to extensions. In every case only the requested grid is marked visible.
     */
    private void togglePanel(GridView show) {
        boolean open = panel.getVisibility() != VISIBLE || show.getVisibility() != VISIBLE;
        gvExtend.setVisibility(show == gvExtend ? VISIBLE : GONE);
        gvEmotion.setVisibility(show == gvEmotion ? VISIBLE : GONE);
        panel.setVisibility(open ? VISIBLE : GONE);
        // The keyboard is hidden only on opening; closing leaves it as it was.
        if (open) {
            hideSoftInput();
        }
    }

    public void setInputViewLisenter(InputViewLisenter lisenter) {
        this.lisenter = lisenter;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
    }

    /**
     * 面板打开时先关闭面板
     * @return 是否拦截了返回键
     */
    public boolean interceptBackPress() {
        if (panel.getVisibility() == VISIBLE) {
            panel.setVisibility(GONE);
            return true;
        }
        return false;
    }

    /**
     * Serves both grids, with the flag choosing emotions or items; recycled TextViews are reset
     * before reuse.
     */
    private class GridAdapter extends BaseAdapter {
        private final boolean emotion;

        GridAdapter(boolean emotion) {
            this.emotion = emotion;
        }

        public int getCount() {
            return emotion ? emotions.size() : items.length;
        }

        public Object getItem(int position) {
            return emotion ? emotions.get(position) : items[position];
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = convertView != null ? (TextView) convertView
                    : (TextView) LayoutInflater.from(activity).inflate(R.layout.item_chat_extend, parent, false);
            // Clears any icon left from a recycled extension cell, since emotion cells set only
            // text.
            view.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (!emotion) {
                view.setText(items[position].getNameRes());
                view.setCompoundDrawablesWithIntrinsicBounds(0, items[position].getDrawableRes(), 0, 0);
            } else if (emotions.get(position) instanceof Emojicon) {
                view.setText(((Emojicon) emotions.get(position)).getName());
            } else {
                view.setText(((EmotionInfo) emotions.get(position)).getDescription());
            }
            return view;
        }
    }

    /**
     * Callbacks from the bar to its owner, each called from a view event handler.
     */
    public interface InputViewLisenter {
        void onEditTextUp();

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onSendButtonClicked(String content);

        void onAlbumItemClicked();

        void onPhotoItemClicked();

        void onLocationItemClicked();

        void onVideoItemClicked();

        void onCallItemClicked();

        void onFileItemClicked();

        boolean onEditTextLongClick();

        void onBigExpressionClicked(Emojicon emojicon);

        void onRedPackageItemClicked();

        void onTransferItemClicked();

        void onCollectionItemClicked();

        void onFavExpressClicked(EmotionInfo emotionInfo);

        void onFavExpressLongClicked(EmotionInfo emotionInfo);
    }
}
