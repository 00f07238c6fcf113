// Stand-in for RxFFmpeg (not served): runs the command array (args[0] is "ffmpeg") with the
// system's ffmpeg program on a background thread; onFinish on exit 0, onError otherwise.
package io.microshow.rxffmpeg;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RxFFmpegInvoke {

    private static final RxFFmpegInvoke instance = new RxFFmpegInvoke();
    private boolean debug;

    public static RxFFmpegInvoke getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Command runCommandRxJava(String[] command) {
        return new Command(command);
    }

    public class Command {
        private final String[] args;

        Command(String[] args) {
            this.args = args;
        }

        /**
         * This stub never calls onProgress or onCancel, unlike RxFFmpeg, which reports progress
         * while a command runs.
         */
        public void subscribe(final RxFFmpegSubscriber subscriber) {
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String lastLine = "";
                    int code;
                    try {
                        Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            if (debug) {
                                Log.d("RxFFmpeg", line);
                            }
                            if (!line.trim().isEmpty()) {
                                lastLine = line;
                            }
                        }
                        code = process.waitFor();
                    } catch (IOException | InterruptedException e) {
                        lastLine = e.toString();
                        code = -1;
                    }
                    final String message = "ffmpeg exit " + code + ": " + lastLine;
                    final boolean ok = code == 0;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (ok) {
                                subscriber.onFinish();
                            } else {
                                subscriber.onError(message);
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
