/*
 * A playback control panel. It holds a percent-based seek bar, a "current / total" time label, and
 * large current and total times that appear only while the user drags. The player pushes its
 * position through `updateProgress`. A user drag sets `userDragging`, so those pushes are ignored
 * until release. On release, the percent is turned into milliseconds and sent to the callback as
 * `onSeekTo`, then `onSeekFinished`. `setTotalDurationMS` must come first; until then the duration
 * is 0, so percents are 0 and seeks go to 0 ms.
 */
package com.baidu.drama.app.detail.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.baidu.drama.infrastructure.utils.DateUtils;
import com.baidu.minivideo.widget.pager.PagerController;
import com.baidu.mv.drama.R;
import com.baidu.xray.agent.instrument.XrayTraceInstrument;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoControlPanel extends ConstraintLayout implements StatusViewController.IndexedStatusView {

    /**
     * Set from `fromUser` on each progress change and cleared on release; while true,
     * `updateProgress` leaves the bar and texts alone.
     */
    private boolean userDragging = false;

    private OptimizeSeekBar seekBar;

    private TextView progressTimeView;
    private TextView currentTimeBigView;
    private TextView totalTimeBigView;
    private View middleLine;
    /**
     * Created on first use by `formatTime`.
     */
    private SimpleDateFormat timeFormat;

    private ControlPanelCallback controlPanelCallback;

    /**
     * Stays 0 until `setTotalDurationMS`; every percent-to-time conversion multiplies by it.
     */
    private int totalDurationMs;
    private String totalDurationText;

    @SuppressLint("ClickableViewAccessibility")
    public VideoControlPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_video_control_panel, this);
        seekBar = (OptimizeSeekBar) findViewById(R.id.seek_bar);
        progressTimeView = (TextView) findViewById(R.id.progress_time_view);
        currentTimeBigView = (TextView) findViewById(R.id.current_time_big_view);
        totalTimeBigView = (TextView) findViewById(R.id.total_time_big_view);
        middleLine = findViewById(R.id.middle_line);
        // The large times stay hidden except between the start and stop of a user drag.
        setBigTimeVisibility(INVISIBLE);
        seekBar.setOnFanleSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                XrayTraceInstrument.enterSeekBarOnProgressChanged(seekBar, progress, fromUser);
                userDragging = fromUser;
                // Turns the bar's percent into milliseconds; for example, a total of 120000 at
                // progress 25 gives 30000. The int product stays in range while the duration is
                // below about 21.4 million ms.
                int time = totalDurationMs * seekBar.getProgress() / 100;
                updateTimeText(time);
                XrayTraceInstrument.exitSeekBarOnProgressChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                XrayTraceInstrument.enterSeekBarOnStartTrackingTouch(seekBar);
                if (controlPanelCallback != null) {
                    controlPanelCallback.onSeekStart();
                }
                // Shown after the callback hears `onSeekStart`.
                setBigTimeVisibility(VISIBLE);
                XrayTraceInstrument.exitSeekBarOnStartTrackingTouch();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                XrayTraceInstrument.enterSeekBarOnStopTrackingTouch(seekBar);
                setBigTimeVisibility(INVISIBLE);
                // Cleared before the seek is sent, so later player updates move the bar again.
                userDragging = false;
                if (controlPanelCallback != null) {
                    // The time is computed, sent and written only when a callback is set;
                    // otherwise releasing a drag changes no text.
                    int time = totalDurationMs * seekBar.getProgress() / 100;
                    controlPanelCallback.onSeekTo(time);
                    updateTimeText(time);
                    // The callback order is `onSeekTo`, then the text update, then
                    // `onSeekFinished`.
                    controlPanelCallback.onSeekFinished();
                }
                XrayTraceInstrument.exitSeekBarOnStopTrackingTouch();
            }
        });
    }

    public VideoControlPanel(Context context) {
        this(context, null);
    }

    public VideoControlPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void setBigTimeVisibility(int visibility) {
        currentTimeBigView.setVisibility(visibility);
        totalTimeBigView.setVisibility(visibility);
        middleLine.setVisibility(visibility);
    }

    public void setTotalDurationMS(int totalDurationMS) {
        totalDurationMs = totalDurationMS;
        // The total text is formatted by `DateUtils`, while current times use `formatTime`.
        totalDurationText = DateUtils.formatDuration(totalDurationMS);
        totalTimeBigView.setText(totalDurationText);
    }

    public void setSecondaryActionLinkage(PagerController secondaryActionLinkage) {
        seekBar.setSecondaryActionLinkage(secondaryActionLinkage);
    }

    public void setSeekBarDragEnable(boolean enable) {
        seekBar.setEnabled(enable);
    }

    public void updateProgress(Integer progressMs, int bufferPercent) {
        if (!userDragging) {
            // For example, 30000 of 120000 ms sets the bar to 25.
            seekBar.setProgress(toPercent(progressMs, totalDurationMs));
            updateTimeText(progressMs);
        }
    }

    public void setRightTimeViewVisibility(int visibility) {
        progressTimeView.setVisibility(visibility);
    }

    private void updateTimeText(Integer progressMs) {
        String progressTimeText = formatTime(progressMs);
        // The combined label is written only while it is visible; once shown again, it keeps the
        // old text until the next update.
        if (progressTimeView.getVisibility() == VISIBLE) {
            String progressWithTotalText = progressTimeText + " / " + totalDurationText;
            progressTimeView.setText(progressWithTotalText);
        }
        currentTimeBigView.setText(progressTimeText);
    }

    public String formatTime(long time) {
        if (timeFormat == null) {
            // Formats elapsed milliseconds as `mm:ss` in UTC, so the device time zone adds no
            // offset. Hours are not shown: 3725000 ms gives "02:05".
            timeFormat = new SimpleDateFormat("mm:ss");
            timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        // Negative times display as "00:00".
        if (time < 0L) {
            time = 0L;
        }
        return timeFormat.format(time);
    }

    public void reset() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        // Clears the bar and the large current time, but not the stored duration or the combined
        // label.
        currentTimeBigView.setText("");
    }

    public void setControlPanelCallback(ControlPanelCallback controlPanelCallback) {
        this.controlPanelCallback = controlPanelCallback;
    }

    @Override
    public void show() {
        setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * A null updater does nothing. Otherwise a fresh ConstraintSet goes through clone(this), the
     * updater, then applyTo(this), in that order.
     */
    public void applyConstraints(ConstraintSetUpdater constraintSetUpdater) {
        if (constraintSetUpdater != null) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            constraintSetUpdater.update(constraintSet);
            constraintSet.applyTo(this);
        }
    }

    public static int toPercent(int value, int total) {
        if (total == 0) {
            return 0;
        }
        // Multiplies in float and truncates, for example 999 of 1000 gives 99; a zero total
        // returns 0 instead of dividing.
        return (int) (value * 100.0f / total);
    }

    @Override
    public void showForState(int state) {
    }

    public interface ConstraintSetUpdater {
        void update (ConstraintSet constraintSet);
    }

    public interface ControlPanelCallback {
        void onSeekStart();
        void onSeekFinished();
        void onSeekTo(int timeMs);
    }
}
