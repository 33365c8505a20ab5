/*
 * Feeds a list view with boards, one icon-and-title row per board. Each row carries a follow or
 * unfollow action that flips the board's shown flag and saves the new state through DBOperate
 * under the board's url. getView picks a background by position and binds a fresh click listener
 * on every call. setButton redraws the action from the board's current state, both when the row is
 * bound and after each click.
 */
package com.dalvonix.reddit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvonix.reddit.R;
import com.dalvonix.reddit.bean.Board;
import com.dalvonix.reddit.forum.db.DBOperate;
import com.dalvonix.widget.AWidgetIconTextFunctionView;

import java.util.ArrayList;

public class BoardsCustomAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Board> datas;

    public BoardsCustomAdapter(Context c, ArrayList<Board> bs) {
        super();
        this.context = c;
        this.datas = bs;
    }

    public int getCount() {
        return datas.size();
    }

    public Object getItem(int index) {
        return datas.get(index);
    }

    public long getItemId(int index) {
        return index;
    }

    public View getView(final int position, View arg1, ViewGroup arg2) {
        if (arg1 == null) {
            arg1 = new AWidgetIconTextFunctionView(context);
        }

        // A one-row list uses the top background. Otherwise the first row gets the top piece, the
        // last row the bottom piece and the rest the middle piece; with three boards, positions 0,
        // 1 and 2 get up, no and down.
        if (datas.size() == 1) {
            arg1.setBackgroundResource(R.drawable.list_item_up);
        } else {
            if (position == 0) {
                arg1.setBackgroundResource(R.drawable.list_item_up);
            } else {
                if (position == datas.size() - 1) {
                    arg1.setBackgroundResource(R.drawable.list_item_down);
                } else {
                    arg1.setBackgroundResource(R.drawable.list_item_no);
                }
            }
        }

        arg1.setPadding(5, 0, 0, 0);
        // Any view passed back in for reuse must be an AWidgetIconTextFunctionView, since this
        // cast assumes it.
        final AWidgetIconTextFunctionView biv = (AWidgetIconTextFunctionView) arg1;

        final Board board = datas.get(position);

        // The listener is replaced on each bind, so a reused row acts only on the board now at
        // this position.
        biv.action.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Boards that are forced shown or new cannot be toggled, and setButton passes -1
                // for both action arguments for them.
                if (!board.forceShow() && !board.newBoard()) {
                    board.setShow(!board.isShow());
                    setButton(biv, board);
                    DBOperate.getInstance().setBoardState(board.url, board.isShow());
                }
            }
        });
        biv.setIcon(board.icon_30, R.drawable.icon);
        biv.setTitle(board.title);
        setButton(biv, board);
        return arg1;
    }

    private void setButton(AWidgetIconTextFunctionView biv, Board board) {
        if (!board.forceShow() && !board.newBoard()) {
            biv.setAction(board.isShow() ? R.drawable.btn_unfollow : R.drawable.btn_follow, board.isShow() ? R.string.btn_unfollow : R.string.btn_follow);
        } else {
            biv.setAction(-1, -1);
        }

    }

}
