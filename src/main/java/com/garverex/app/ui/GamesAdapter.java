/*
 * Shows each Tip as a cell_game row with its date, league, both teams with their scores, odd,
 * prediction, up to five rating stars and a result icon. Typefaces are set only when a row is
 * first inflated. Every other field, and the visibility of the stars, the live banner and the
 * icon, is set again on every call because ListView hands back recycled rows. Each row also goes
 * through GlobalSingleton.activity.initSofaBanners, and a "push" odd rewrites the Tip's own win
 * field.
 */
package com.garverex.app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garverex.app.R;
import com.garverex.app.util.GlobalSingleton;
import com.garverex.app.util.storage.Tip;
import com.tipstero.tipspro.app.utils.TTFaces;

import java.util.List;

public class GamesAdapter extends ArrayAdapter<Tip> {

    public GamesAdapter(Context context, int resource, List<Tip> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled convertView already carries its typefaces, so fonts are applied only to a
        // newly inflated row.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.cell_game, null);
            TextView time = convertView.findViewById(R.id.date);
            TextView league = convertView.findViewById(R.id.league);
            TextView team1 = convertView.findViewById(R.id.team_1);
            TextView team2 = convertView.findViewById(R.id.team_2);
            TextView prediction = convertView.findViewById(R.id.prediction);
            TextView odd = convertView.findViewById(R.id.odd);

            time.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W01 Thin.ttf"));
            league.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W01 Thin.ttf"));

            team1.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
            team2.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));

            prediction.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
            odd.setTypeface(TTFaces.getFont(getContext(), "fonts/Adelle Sans W04 Bold.ttf"));
        }

        // Runs for every row, whether new or recycled.
        GlobalSingleton.activity.initSofaBanners(convertView);
        Tip tip = getItem(position);

        // The views are looked up again because the locals above exist only inside the inflation
        // branch.
        TextView time = convertView.findViewById(R.id.date);
        TextView league = convertView.findViewById(R.id.league);
        TextView team1 = convertView.findViewById(R.id.team_1);
        TextView team2 = convertView.findViewById(R.id.team_2);
        TextView prediction = convertView.findViewById(R.id.prediction);
        TextView odd = convertView.findViewById(R.id.odd);

        time.setText(tip.formattedTime);
        league.setText(tip.league);
        // An odd with no dot, such as "2", or with two decimals, such as "1.55", is left
        // unchanged.
        String od = tip.odd;
        // pad a single decimal digit to two, e.g. "1.5" -> "1.50"
        if (od.indexOf(".") != -1 && od.indexOf(".") == od.length() - 2)
            od += "0";
        odd.setText("Odd - " + od);
        prediction.setText(tip.prediction);

        ImageView result = convertView.findViewById(R.id.m_icon);
        // A "?" score means no result yet, so each team line ends with a dash. Otherwise title and
        // score are both split on "-": title "A - B" with score "2-1" gives "A   2" and "B   1".
        if (tip.score.equalsIgnoreCase("?")) {
            team1.setText(tip.title.split("-")[0].trim() + "   -");
            team2.setText(tip.title.split("-")[1].trim() + "   -");
        } else {
            team1.setText(tip.title.split("-")[0].trim() + "   " + tip.score.split("-")[0].trim());
            team2.setText(tip.title.split("-")[1].trim() + "   " + tip.score.split("-")[1].trim());
        }
        ImageView[] stars = new ImageView[5];
        stars[0] = convertView.findViewById(R.id.s1);
        stars[1] = convertView.findViewById(R.id.s2);
        stars[2] = convertView.findViewById(R.id.s3);
        stars[3] = convertView.findViewById(R.id.s4);
        stars[4] = convertView.findViewById(R.id.s5);

        // The star string is read as a count. For "3", stars 0 to 2 are VISIBLE and stars 3 and 4
        // are INVISIBLE, so they keep their space. A null star removes all five with GONE.
        if (tip.star != null) {
            int i = Integer.parseInt(tip.star);
            for (int j = 0; j < 5; j++) {
                if (j >= i)
                    stars[j].setVisibility(View.INVISIBLE);
                else
                    stars[j].setVisibility(View.VISIBLE);
            }
        } else for (int j = 0; j < 5; j++) {
            stars[j].setVisibility(View.GONE);
        }

        // win stays -1 when tip.win is null or not a number, and the row is then shown as
        // undecided.
        int win = -1;
        // The override is written into the Tip itself, so it stays after this row is bound.
        if (tip.odd.toLowerCase().contains("push"))
            tip.win = "2";
        try {
            win = Integer.parseInt(tip.win);
        } catch (Exception e) {
        }
        View liveBanner = convertView.findViewById(R.id.sofa_banner_live);
        // A decided result hides the live banner. Only 1, 0 and 2 set an icon; any other number
        // sets none.
        if (win != -1) {
            liveBanner.setVisibility(View.GONE);
            if (win == 1)
                result.setImageResource(R.drawable.won);
            else if (win == 0)
                result.setImageResource(R.drawable.fail);
            else if (win == 2)
                result.setImageResource(R.drawable.push);
        } else {
            // An undecided tip shows the live banner and the undisputed icon.
            liveBanner.setVisibility(View.VISIBLE);
            result.setImageResource(R.drawable.undisputed);
        }

        return convertView;
    }
}
