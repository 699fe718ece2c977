/*
 * Shows a button labelled from the field's "text"; tapping it swaps in record, stop, play and
 * clear controls that record microphone audio to one m4a file and play it back. start builds and
 * starts a MediaRecorder and a half-second timer, stop ends both, play runs a new MediaPlayer on
 * the same file, and clear only resets the display. The enabled states of the buttons keep the
 * order start, stop, then play. getPathFile exposes the file path.
 */
package com.fenrero.pfclient.module.issue_reporter.data;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrero.pfclient.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioRecordingActionView extends IssueReporterBaseView {

    /**
     * Non-null only between a successful start and its stop.
     */
    private MediaRecorder myAudioRecorder;
    /**
     * Holds the current playback; it is released when playback completes, when it fails, or when a
     * new play begins.
     */
    private MediaPlayer player;
    private TextView time;
    private Button play, stop, start, clear;
    /**
     * Set once in the constructor, so every recording made in this view goes to the same path.
     */
    private String outputFile = null;
    private long startTime = 0;
    private Context context;

    // Updates the elapsed recording time every half second
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Elapsed time since start: 75,400 ms gives 75 seconds, so minutes is 1 and seconds is
            // 15, shown as "01:15".
            long millis = System.currentTimeMillis() - startTime;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;

            time.setText(String.format("%02d:%02d", minutes, seconds));

            // Reposting itself keeps the timer running until stop removes the callback.
            timerHandler.postDelayed(this, 500);
        }
    };


    public AudioRecordingActionView(Context c, final JSONObject field) {
        super(c, field);
        setContent(R.layout.issue_reporter_audio_recording);
        context = c;

        final Button audio = (Button) findViewById(R.id.issue_record_audio);
        // If the field has no "text", the exception is caught and the button keeps its layout
        // text.
        try {

            audio.setText(getText(field));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The stamp is precise to the second, so views created in different seconds get different
        // file names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recording_" + timeStamp + ".m4a";

        audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                audio.setVisibility(View.GONE);
                // The controls layout is inflated into the content area next to the record button,
                // which is now hidden.
                setContent(R.layout.fragment_report_problem_audio_record);
                time = (TextView) findViewById(R.id.timerTextView);
                clear = (Button) findViewById(R.id.clear_button);
                clear.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clear();
                    }

                });
                start = (Button) findViewById(R.id.start_button);
                start.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        start();
                    }

                });
                stop = (Button) findViewById(R.id.stop_button);
                stop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stop();
                    }

                });
                play = (Button) findViewById(R.id.play_button);
                play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        play();
                    }

                });

                // Only start and clear are usable at first; stop is enabled after recording begins
                // and play after it stops.
                stop.setEnabled(false);
                play.setEnabled(false);


            }



        });

    }

    /**
     * Swaps the record button for the recorder controls, as a tap on it does.
     * ReportProblemAudioRecordFragment opens with them.
     */
    public void showControls() {
        // performClick runs the listener set in the constructor, so the controls are built just as
        // on a real tap.
        findViewById(R.id.issue_record_audio).performClick();
    }

    private void clear() {
        // Resets only the shown time and the buttons; the recorded file is not touched.
        this.time.setText("0:00");
        play.setEnabled(false);
        start.setEnabled(true);
        this.clear.setVisibility(View.GONE);
    }

    private void start() {
        try {
            // Source, format, encoder and output file are set in the order MediaRecorder requires
            // before prepare.
            myAudioRecorder = new MediaRecorder();
            myAudioRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            myAudioRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            myAudioRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            myAudioRecorder.setOutputFile(outputFile);

            myAudioRecorder.prepare();
            myAudioRecorder.start();
            // startTime is taken right after recording begins, and the timer is posted with no
            // delay so the display updates at once.
            startTime = System.currentTimeMillis();
            timerHandler.postDelayed(timerRunnable, 0);

            start.setEnabled(false);
            stop.setEnabled(true);

            String startMessage = getContext().getResources().getString(R.string.reporter_recording_start);
            Toast.makeText(context, startMessage, Toast.LENGTH_LONG).show();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            // On failure the recorder is released and the buttons stay as they were, so start can
            // be tried again.
            releaseRecorder();
            Toast.makeText(context, R.string.reporter_recording_failed, Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            releaseRecorder();
            Toast.makeText(context, R.string.reporter_recording_failed, Toast.LENGTH_LONG).show();
        }

    }

    private void releaseRecorder() {
        if (myAudioRecorder != null) {
            myAudioRecorder.release();
            myAudioRecorder = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void stop() {
        // Relies on start having succeeded, which the enabled state of the stop button ensures;
        // setting the field to null afterwards returns to the idle state.
        myAudioRecorder.stop();
        myAudioRecorder.release();
        myAudioRecorder = null;
        // Removing the callback ends the repost loop and leaves the last elapsed time on screen.
        timerHandler.removeCallbacks(timerRunnable);

        stop.setEnabled(false);
        play.setEnabled(true);

        this.clear.setVisibility(View.VISIBLE);

        String stopMessage = getContext().getResources().getString(R.string.reporter_recording_stop);
        Toast.makeText(context,stopMessage, Toast.LENGTH_LONG).show();

    }

    private void play() {
        // Any earlier playback is released first, so only one player holds the file.
        releasePlayer();
        try {
            MediaPlayer mp = new MediaPlayer();
            player = mp;
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer m) {
                    // The check keeps a completion from an older player from releasing the current
                    // one.
                    if (m == player) {
                        releasePlayer();
                    }
                }
            });
            mp.setDataSource(outputFile);
            mp.prepare();
            mp.start();

            String playMessage = getContext().getResources().getString(R.string.reporter_recording_play);
            Toast.makeText(context, playMessage,Toast.LENGTH_LONG).show();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            // Each failure only releases the player; no message is shown.
            releasePlayer();
        } catch (SecurityException e) {
            e.printStackTrace();
            releasePlayer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releasePlayer();
        } catch (IOException e) {
            e.printStackTrace();
            releasePlayer();
        }


    }

    private String getText(JSONObject obj) throws JSONException {
        // getString throws JSONException when "text" is absent, and the constructor catches it.
        String data = obj.getString("text");
        return data;
    }

    public String getPathFile() {
        return this.outputFile;
    }

}
