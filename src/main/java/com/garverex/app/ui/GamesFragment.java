/*
 * Shows the games from GlobalSingleton one day per page. In onActivityCreated, initDays groups
 * consecutive games by the date part of their time into at most ten pages. If every game of the
 * first day is already validated, it also puts an empty "Today" page in front. initData(idx) fills
 * the list or the no-games view for the current page. The left arrow moves to the next (later)
 * page and the right arrow to the previous one, and checkArrows dims whichever arrow is at an end.
 * willReturnToHome jumps back to the first page.
 */
package com.garverex.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garverex.app.R;
import com.garverex.app.util.AppUtils;
import com.garverex.app.util.GlobalSingleton;
import com.garverex.app.util.storage.Tip;
import com.garverex.app.util.ui.base.BaseFragment;

import java.util.ArrayList;

public class GamesFragment extends BaseFragment {
    TextView txt_day;
    ImageView left, right;
    /**
     * Index of the page on screen, counted from the first page.
     */
    int idx = 0;
    /**
     * Stays null when there are no games, which makes initData do nothing.
     */
    ArrayList<ArrayList<Tip>> days;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_games,
                container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initDays();
        GlobalSingleton.activity.initSofaBanners(rootView);
    }

    /**
     * Only called after days is built. The right arrow is dimmed on the first page and the left
     * arrow on the last page.
     */
    private void checkArrows() {
        if (idx == 0)
            right.setAlpha(0.5f);
        else
            right.setAlpha(1.0f);
        if (days.size() == idx + 1)
            left.setAlpha(0.5f);
        else
            left.setAlpha(1.0f);
    }

    /**
     * The views are looked up before the early returns. When there are no games, the arrows get no
     * click listeners.
     */
    private void initDays() {
        txt_day=rootView.findViewById(R.id.day);
        left = rootView
                .findViewById(R.id.left);
        right = rootView
                .findViewById(R.id.right);

        ArrayList<Tip> gs = GlobalSingleton.getInstance().games;
        if (gs == null)
            return;
        if (gs.size() == 0)
            return;

        days = new ArrayList<ArrayList<Tip>>();
        // The day key is the text before the first space in time. Only adjacent tips are merged,
        // so a day that appears again later starts a new page.
        String d = gs.get(0).time.split(" ")[0];
        ArrayList<Tip> tmp = new ArrayList<Tip>();
        for (int i = 0; i < gs.size(); i++) {
            if (gs.get(i).time.split(" ")[0].equalsIgnoreCase(d))
                tmp.add(gs.get(i));
            else {
                // A new key closes the current group and starts the next one with this tip.
                days.add(tmp);
                tmp = new ArrayList<Tip>();
                tmp.add(gs.get(i));
                d = gs.get(i).time.split(" ")[0];
            }
            // This stops once the eleventh day's first game is reached, so there are at most ten
            // day pages.
            if (days.size() >= 10 && tmp.size() > 0)
                break;
        }
        // The last group is added only while fewer than ten pages exist.
        if (tmp.size() > 0 && days.size() < 10)
            days.add(tmp);

        // show an empty "Today" page first if all of the first day's games are already validated
        if(days.size() > 0 && AppUtils.isFirstDayValidated(days.get(0)))
            days.add(0, new ArrayList<Tip>());

        initData(idx);
        checkArrows();

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left moves to a later page and stops at the last one.
                if (days.size() <= idx + 1)
                    return;
                idx++;
                initData(idx);

                checkArrows();
            }
        });

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right moves to an earlier page and stops at index 0.
                if (idx <= 0)
                    return;
                idx--;
                initData(idx);

                checkArrows();
            }
        });
    }

    private void initData(int idx) {
        if (days == null)
            return;
        // An index past the last page leaves the screen unchanged.
        if (days.size() < idx + 1)
            return;
        ListView list = rootView
                .findViewById(R.id.list);
        // Only the prepended page is empty, since every grouped day holds at least one tip.
        if (days.get(idx).size() == 0) {
            list.setVisibility(View.GONE);
            rootView.findViewById(R.id.no_games).setVisibility(
                    View.VISIBLE);
            txt_day.setText("Today");
        } else {
            list.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.no_games).setVisibility(
                    View.GONE);
            // A new adapter is built on each page change.
            list.setAdapter(new GamesAdapter(getActivity(), 0, days.get(idx)));

            // The header shows the day key of the page's first tip.
            String d = days.get(idx).get(0).time.split(" ")[0];
            txt_day.setText(d);
        }
    }

    /**
     * Returns false on the first page so the caller can handle back as usual. Otherwise it moves
     * to the first page and returns true.
     */
    public boolean willReturnToHome(){
        if (idx == 0)
            return false;
        idx=0;
        initData(idx);

        checkArrows();
        return true;
    }
}
