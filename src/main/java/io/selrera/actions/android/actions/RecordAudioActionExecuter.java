/*
 * Toggles a microphone recording each time the action runs. The first run starts writing a 3GP
 * file into a folder under the public Music directory; the next run stops it and has the media
 * scanner index that folder's files. The recorder lives in a field of the executer, not in the
 * per-action RecordAudioState, so every action handled by one executer instance shares it.
 * terminate stops any recording and drops the recorder, so the next execute starts fresh.
 */
package io.selrera.actions.android.actions;

import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Environment;

import io.selrera.core.android.services.Android;
import io.selrera.core.java.actions.ActionExecuter;
import io.selrera.core.java.actions.BaseAction;
import io.selrera.core.java.services.Executor;
import io.selrera.core.java.services.Manager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordAudioActionExecuter implements ActionExecuter<RecordAudioAction, RecordAudioActionExecuter.RecordAudioState> {
    /**
     * Created lazily by execute and set back to null by terminate.
     */
    private AudioRecorder audio;

    @Override
    public RecordAudioState newState(RecordAudioAction action) {
        return new RecordAudioState();
    }

    @Override
    public RecordAudioState execute(RecordAudioAction action, RecordAudioState state, Executor.Environment environment) {
        // After a failed start, isRecording is false, so the next run tries to start again rather
        // than stop.
        if (audio == null)
            audio = new AudioRecorder();
        if (audio.isRecording()) {
            audio.stopRecording();
        } else {
            audio.startRecording();
        }
        return state;
    }

    @Override
    public void terminate(RecordAudioState state) {
        if (audio != null) {
            audio.stopRecording();
            audio = null;
        }
    }

    @Override
    public Manager.Entity.Kind getType() {
        return RecordAudioAction.Type.RECORD_AUDIO;
    }

    private static String getStoragePath() {
        // The public Music directory plus a fixed subfolder; nextOutputPath creates it and
        // stopRecording scans it.
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC) + "/Flic";
    }

    public static class RecordAudioState {

    }

    public static class AudioRecorder {
        private static final Logger logger = LoggerFactory.getLogger(BaseAction.class);

        private boolean recording = false;
        private MediaRecorder recorder = null;

        // Returns the first numbered file name that does not exist yet
        private String nextOutputPath() {
            String baseFolder = getStoragePath();
            File f = new File(baseFolder);
            if (!f.exists()) {
                f.mkdir();
            }
            // Numbering starts at 1 and takes the lowest free number. With files 1 and 2 present
            // it returns 3; if 1 was deleted while 2 remains, 1 is reused.
            int i = 0;
            while (true) {
                i++;
                String candidate = baseFolder + "/" + "flic_audio" + i + ".3gp";
                if (!new File(candidate).exists()) {
                    return candidate;
                }
            }
        }

        public void startRecording () {
            // Follows MediaRecorder's required order: source, then output format, then file and
            // encoder, then prepare and start. MediaRecorder throws IllegalStateException for
            // calls made out of order.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_RECOGNITION);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            String outputPath = nextOutputPath();
            recorder.setOutputFile(outputPath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            try {
                recorder.prepare();
                recorder.start();
                recording = true;

            } catch (Exception e) {
                // A failure in prepare or start releases and nulls the recorder and leaves
                // recording false, so isRecording reports idle.
                logger.error("startRecording", e);
                recorder.release();
                recorder = null;
            }
        }

        public boolean isRecording () {
            // Both checks are needed: recording is set only after start succeeds, and recorder is
            // nulled on every release.
            return recorder != null && recording;
        }

        public void stopRecording() {
            // The flag is cleared first so that isRecording reads false even if stop throws.
            recording = false;
            if (recorder != null) {
                try {
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                    // Runs after the file is closed. Every file under the folder, subfolders
                    // included, goes to the media scanner, so earlier recordings are rescanned as
                    // well.
                    for (File f : collectFiles(new File(getStoragePath()))) {
                        MediaScannerConnection.scanFile(Android.getInstance().getApplication(), new String[]{
                                f.getAbsolutePath()
                        }, null, null);
                    }
                } catch (Exception e) {
                    logger.error("stopRecording", e);
                    // The null check avoids a second release when the exception came after the
                    // recorder was already released, for example during scanning.
                    if (recorder != null) {
                        recorder.release();
                        recorder = null;
                    }
                }
            }
        }

        /**
         * Recursively flattens the folder tree, depth first, into a list of plain files.
         */
        private List<File> collectFiles (File folder) {
            ArrayList<File> result = new ArrayList<>();
            for (File file : folder.listFiles()) {
                if (file.isDirectory()) {
                    result.addAll(collectFiles(file));
                } else {
                    result.add(file);
                }
            }
            return result;
        }
    }

    @Override
    public RecordAudioState update(RecordAudioAction action, RecordAudioState state) {
        return state;
    }
}
