/*
 * Sends one request, or for one command a batch of requests, to a gateway web service and hands
 * each result back to the screen that started it. The integer command code given at construction
 * selects a branch in run(). Each branch picks a token, calls WebClientDevWrapper.getNewHttpClient
 * with the global user, and passes the Response or a derived string to a handler on the activity,
 * cast to the screen class that branch expects. Several branches resend up to ten times while the
 * server answers HTTP 401, pausing one second each time. checkerr turns server body code 13 into
 * an error toast unless the command is exempt. An exception escaping a branch is caught at the end
 * of run() and only logged, so the handler call after the failing step is skipped.
 */
package it.gread.installer.shell.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import mellebex.benincaInstaller.R;

import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ConfigListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.CreateConfigActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.ImportConfActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.Configs.SaveConfInSchedaActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.LogActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.MGAuth;
import it.gread.installer.mybeninca.Activity.MiniGW.MGListActivity;
import it.gread.installer.mybeninca.Activity.MiniGW.TabActivity;
import it.gread.installer.mybeninca.Activity.Radio.AddRadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.AddRadioListActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioInfoActivity;
import it.gread.installer.mybeninca.Activity.Radio.RadioListActivity;
import it.gread.installer.mybeninca.Commands.MGCmd;
import it.gread.installer.mybeninca.Pojo.MGConfig;
import it.gread.installer.mybeninca.Pojo.Response;
import it.gread.installer.shell.Utils.ConstantsGlobal;
import it.gread.installer.shell.Utils.Functions;
import it.gread.installer.shell.Utils.SavePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each instance carries one command; because it is a Thread, handlers on the activity are called
 * from this background thread, not from the thread that called start().
 */
public class ThreadMG extends Thread {

    /**
     * Source of resources, preferences and the files directory, and target of every handler call;
     * its runtime class must be one the branch for cmd casts to, otherwise the ClassCastException
     * reaches the outer catch and no handler runs.
     */
    Activity activity;
    /**
     * Chooses the branch in run() and is also matched against cmdNoAuthMsg in checkerr.
     */
    int cmd;
    /**
     * Set only by the five-argument constructor and read only by the 272 branch, where every
     * element is cast to MGConfig.
     */
    private List<Object> params;
    /**
     * url is the endpoint for every request; payload is sent as the body for each method,
     * including GET and DELETE.
     */
    String payload, url;
    private Resources res;
    /**
     * Static, so all instances share one field; each run() replaces it before any token is
     * computed.
     */
    private static SavePreferences pref;
    String RESCMD = "ResDescr";
    /**
     * Server body code that checkerr treats as a not-authorised answer.
     */
    int ERROR_NOTAUTH = 13;
    /**
     * Commands for which a code-13 answer produces no toast; each of them passes the response to
     * its own handler instead.
     */
    int[] cmdNoAuthMsg = new int[]{267, 8, 268};

    /**
     * Leaves params null, so this form suits every command except 272, which would fail on
     * params.size().
     */
    public ThreadMG(Activity activity, String url, int cmd, String payload) {
        this.activity = activity;
        this.url = url;
        this.cmd = cmd;
        this.payload = payload;
    }

    /**
     * Needed for command 272, whose params list holds the MGConfig entries to download.
     */
    public ThreadMG(Activity activity, String url, int cmd, String payload, List<Object> params) {
        this.activity = activity;
        this.url = url;
        this.cmd = cmd;
        this.payload = payload;
        this.params = params;
    }

    /**
     * Every branch follows the same pattern: choose token, send, optionally retry on 401, run
     * checkerr, then call the activity handler. Branches differ in HTTP method, retry use, and how
     * failures reach the handler.
     */
    public void run() {
        Response resp = null;
        try {
            // Resources and preferences are loaded on every run because Functions.calcNewToken
            // needs both.
            res = this.activity.getResources();
            // Rebuilding the shared static here means a thread started later can replace the pref
            // an earlier thread is still using.
            pref = new SavePreferences(this.activity, activity.getString(R.string.PrefsName));
            // Commands 289, 288, 279, 278, 277, 276, 275 and 274 send once without retry and wrap
            // the call in their own catch, so a failed request still reaches the handler, with
            // resp null.
            if (cmd == 289) {
                // The literal is sent unless ConstantsGlobal.token holds a non-empty value, in
                // which case a token is computed from the preferences and resources.
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                try {
                    // Any exception is swallowed here, leaving resp null for doneCheckSync.
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, ConstantsGlobal.user, 0, 0);
                } catch (Exception e) {
                }
                ((TabActivity) activity).doneCheckSync(resp);
            } else if (cmd == 288) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                try {
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, ConstantsGlobal.user, 0, 0);
                } catch (Exception e) {
                }
                ((TabActivity) activity).doneStartSync(resp);
            } else if (cmd == 279) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                try {
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                } catch (Exception e) {
                }
                // Any activity that is not a RadioListActivity is assumed to be an
                // AddRadioActivity.
                if (activity instanceof RadioListActivity) {
                    ((RadioListActivity) activity).parseCheckRadio(resp);
                } else {
                    ((AddRadioActivity) activity).parseCheckRadio(resp);
                }
            } else if (cmd == 278) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                try {
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, ConstantsGlobal.user, 0, 0);
                } catch (Exception e) {
                }
                // Three screens share this update command; anything other than the first two is
                // cast to RadioInfoActivity.
                if (activity instanceof AddRadioActivity) {
                    ((AddRadioActivity) activity).doneUpdate(resp);
                } else if (activity instanceof RadioListActivity) {
                    ((RadioListActivity) activity).doneUpdate(resp);
                } else {
                    ((RadioInfoActivity) activity).doneUpdate(resp);
                }
            } else if (cmd == 277) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                try {
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                } catch (Exception e) {
                }
                ((RadioInfoActivity) activity).parseTypeRadio(resp);
            } else if (cmd == 276) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                try {
                    // The DELETE result is not kept; the screen instead reloads its radio list as
                    // its confirmation.
                    WebClientDevWrapper.getNewHttpClient(activity, url, payload, "DELETE", token, ConstantsGlobal.user, 0, 0);
                } catch (Exception e) {
                }
                if (activity instanceof RadioListActivity) {
                    ((RadioListActivity) activity).getRadioList();
                } else {
                    ((RadioActivity) activity).getRadios();
                }
            } else if (cmd == 275) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                try {
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, ConstantsGlobal.user, 0, 0);
                } catch (Exception e) {
                }
                // These are two independent if statements: the reload runs first, then the second
                // test decides between donePost and getRadios.
                if (activity instanceof RadioListActivity) {
                    ((RadioListActivity) activity).getRadioList();
                }
                // Only AddRadioListActivity receives the POST response itself; other screens
                // reload their list.
                if (activity instanceof AddRadioListActivity) {
                    ((AddRadioListActivity) activity).donePost(resp);
                } else {
                    ((RadioActivity) activity).getRadios();
                }
            } else if (cmd == 274) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                try {
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                } catch (Exception e) {
                }
                // Both list screens parse the same GET response through their own methods.
                if (activity instanceof RadioListActivity) {
                    ((RadioListActivity) activity).parseRadioList(resp);
                } else {
                    ((RadioActivity) activity).parseRadios(resp);
                }
            } else if (cmd == 273) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                // No local catch around this DELETE, so a thrown exception skips parseRemoveConf
                // and ends in the outer catch.
                resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "DELETE", token, ConstantsGlobal.user, 0, 0);
                // Both null checks guard checkerr; parseRemoveConf still receives resp even when
                // it is null.
                if (resp != null && resp.getOutputBody() != null) {
                    checkerr(resp.getOutputBody().getCode());
                }
                ((ConfigListActivity) activity).parseRemoveConf(resp);
            } else if (cmd == 272) {
                // Collects only the configurations whose content was downloaded and written to
                // disk.
                List<MGConfig> conf = new ArrayList<>();
                // Files go into the ConfDir folder under the app's internal files directory, one
                // file per configuration path.
                File dir = new File(activity.getFilesDir(), "ConfDir");
                for (int i = 0; i < params.size(); i++) {
                    // each configuration has its own retry budget
                    int conta = 10;
                    boolean retry;
                    // The do-while guarantees one request per configuration. Ten straight 401
                    // answers take conta from 10 to 0 with a pause after each, ten requests in
                    // all, and the loop then stops.
                    do {
                        String token = "YOUR_DEFAULT_TOKEN";
                        if (ConstantsGlobal.token != null &&
                                !ConstantsGlobal.token.isEmpty()) {
                            token = Functions.calcNewToken(pref, res);
                        }
                        // The configuration path is appended as the path query parameter exactly
                        // as stored, without encoding here.
                        resp = WebClientDevWrapper.getNewHttpClient(activity, url + "?path=" + ((MGConfig) params.get(i)).getPath(), payload, "GET", token, ConstantsGlobal.user, 14, 0);
                        // A null response leaves resp401 false, so the loop ends at once without
                        // using up the budget.
                        boolean resp401 = false;

                        if (resp != null) {
                            if (resp.getHttpCode() == 401) {
                                resp401 = true;
                            } else {
                                resp401 = false;
                            }
                            conta--;
                            if (resp401) {
                                Thread.sleep(1000);
                            }
                        }

                        retry = resp401 && conta > 0;
                    } while (retry);
                    // Only an HTTP 200 counts as a download; any other status drops this
                    // configuration silently.
                    if (resp.getHttpCode() == 200) {

                        boolean resp200 = true;
                        try {
                            // A 200 body that is a JSON object with a ResCode key is a server
                            // error envelope, not configuration data, and is skipped. A body that
                            // does not parse as a JSON object counts as file content.
                            JSONObject check = new JSONObject(resp.getHttpResponsePayload());
                            if (check.has("ResCode"))
                                resp200 = false;
                        } catch (Exception e) {
                            resp200 = true;
                        }
                        if (resp200) {
                            try {
                                // The file name is the configuration path; an existing file with
                                // that name is overwritten.
                                FileOutputStream out = new FileOutputStream(dir.getPath() + "/" + ((MGConfig) params.get(i)).getPath());

                                try {
                                    // getBytes() uses the platform default charset to encode the
                                    // payload.
                                    out.write(resp.getHttpResponsePayload().getBytes());
                                    out.flush();
                                } finally {
                                    out.close();
                                }
                                // Added only after the file is written, so dwnloadConfigs receives
                                // only entries that exist on disk.
                                conf.add((MGConfig) params.get(i));
                            } catch (Exception e) {

                            }
                        }
                    }
                }
                ((MGListActivity) activity).dwnloadConfigs(conf);
            } else if (cmd == 271) {
                // retry while the server answers 401
                boolean retry = true;
                // Attempt budget shared by the whole loop, not reset between attempts.
                int conta = 10;
                // Example: three 401 answers followed by a 200 take conta from 10 to 7 with three
                // one-second pauses, and the loop leaves resp holding the 200 answer.
                while (retry && conta > 0) {
                    String token = "YOUR_DEFAULT_TOKEN";
                    if (ConstantsGlobal.token != null &&
                            !ConstantsGlobal.token.isEmpty()) {
                        token = Functions.calcNewToken(pref, res);
                    }
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, ConstantsGlobal.user, 0, 0);
                    boolean resp401 = false;

                    // A null response does not decrement conta and makes retry false, so a failed
                    // request ends the loop after one try.
                    if (resp != null) {
                        if (resp.getHttpCode() == 401) {
                            resp401 = true;
                        } else {
                            resp401 = false;
                        }
                        conta--;
                        if (resp401) {
                            Thread.sleep(1000);
                        }
                    }

                    // Recomputed after every attempt, so any status other than 401 stops the loop
                    // at once.
                    retry = resp401 && conta > 0;
                }
                // The inner catch covers a null output body, so the handler call below always runs
                // after a completed loop.
                if (resp != null) {
                    try {
                        checkerr(resp.getOutputBody().getCode());
                    } catch (Exception e) {
                    }
                }
                // A ConfigListActivity receives respSavedfile here, and the if below is evaluated
                // for it as well.
                if (activity instanceof ConfigListActivity) {
                    ((ConfigListActivity) activity).respSavedfile(resp);
                }
                // CreateConfigActivity gets the saved-file response; every other screen is cast to
                // ImportConfActivity.
                if (activity instanceof CreateConfigActivity) {
                    ((CreateConfigActivity) activity).respSavedfile(resp);
                } else {
                    ((ImportConfActivity) activity).respSavedfile(resp);
                }
            } else if (cmd == 269) {
                // Same 401 retry scheme as above, with GET; the final response goes to getConfigs
                // even when it is still a 401 or null.
                boolean retry = true;
                int conta = 10;
                while (retry && conta > 0) {
                    String token = "YOUR_DEFAULT_TOKEN";
                    if (ConstantsGlobal.token != null &&
                            !ConstantsGlobal.token.isEmpty()) {
                        token = Functions.calcNewToken(pref, res);
                    }
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                    boolean resp401 = false;

                    if (resp != null) {
                        if (resp.getHttpCode() == 401) {
                            resp401 = true;
                        } else {
                            resp401 = false;
                        }
                        conta--;
                        if (resp401) {
                            Thread.sleep(1000);
                        }
                    }

                    retry = resp401 && conta > 0;
                }
                if (resp != null) {
                    try {
                        checkerr(resp.getOutputBody().getCode());
                    } catch (Exception e) {
                    }
                }
                ((MGListActivity) activity).getConfigs(resp);
            } else if (cmd == 262) {
                // Same GET retry scheme; the final response goes to getMGW.
                boolean retry = true;
                int conta = 10;
                while (retry && conta > 0) {
                    String token = "YOUR_DEFAULT_TOKEN";
                    if (ConstantsGlobal.token != null &&
                            !ConstantsGlobal.token.isEmpty()) {
                        token = Functions.calcNewToken(pref, res);
                    }
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                    boolean resp401 = false;

                    if (resp != null) {
                        if (resp.getHttpCode() == 401) {
                            resp401 = true;
                        } else {
                            resp401 = false;
                        }
                        conta--;
                        if (resp401) {
                            Thread.sleep(1000);
                        }
                    }

                    retry = resp401 && conta > 0;
                }
                if (resp != null) {
                    try {
                        checkerr(resp.getOutputBody().getCode());
                    } catch (Exception e) {
                    }
                }
                ((MGListActivity) activity).getMGW(resp);
            } else if (cmd == 260) {
                // every attempt is handed to the log screen
                boolean retry = true;
                // Same ten-attempt budget, but here the handler runs inside the loop rather than
                // after it.
                int conta = 10;
                while (retry && conta > 0) {
                    String token = "YOUR_DEFAULT_TOKEN";
                    if (ConstantsGlobal.token != null &&
                            !ConstantsGlobal.token.isEmpty()) {
                        token = Functions.calcNewToken(pref, res);
                    }
                    // The handler is called before the 401 test, so a sequence of 401 answers
                    // reaches parseDowloadLG up to ten times, null responses included.
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 12, 0);
                    if (resp != null) {
                        try {
                            checkerr(resp.getOutputBody().getCode());
                        } catch (Exception e) {
                        }
                    }
                    ((LogActivity) activity).parseDowloadLG(resp);
                    // The retry decision runs after the handler has already seen this attempt.
                    boolean resp401 = false;

                    if (resp != null) {
                        if (resp.getHttpCode() == 401) {
                            resp401 = true;
                        } else {
                            resp401 = false;
                        }
                        conta--;
                        if (resp401) {
                            Thread.sleep(1000);
                        }
                    }

                    retry = resp401 && conta > 0;
                }
            } else if (cmd == 267) {
                // Commands 267, 268, 280 and 281 send one GET without retry or a local catch
                // around the request, so a thrown exception skips their handler.
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                // A null resp is handled by the try below, whose NullPointerException is swallowed
                // before ParseRespWrap receives the null.
                resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                try {
                    // 267 is in cmdNoAuthMsg, so code 13 produces no toast here.
                    checkerr(resp.getOutputBody().getCode());
                } catch (Exception e) {
                }
                ((MGAuth) activity).ParseRespWrap(resp);
            } else if (cmd == 268) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                try {
                    // 268 is also exempt, so a not-authorised answer reaches parseGetAuth without
                    // a toast.
                    checkerr(resp.getOutputBody().getCode());
                } catch (Exception e) {
                }
                ((TabActivity) activity).parseGetAuth(resp);
            } else if (cmd == 280) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                try {
                    // 280 is not exempt, so code 13 shows the toast and parseSaveCurve still runs.
                    checkerr(resp.getOutputBody().getCode());
                } catch (Exception e) {
                }
                ((TabActivity) activity).parseSaveCurve(resp);
            } else if (cmd == 281) {
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                // The only effect of this command is the checkerr check; no screen handler is
                // called.
                resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "GET", token, ConstantsGlobal.user, 0, 0);
                try {
                    checkerr(resp.getOutputBody().getCode());
                } catch (Exception e) {
                }
            } else if (cmd == 258) {
                // POST with the same 401 retry scheme; unlike other branches it passes its own
                // command number to the client call.
                boolean retry = true;
                int conta = 10;
                while (retry && conta > 0) {
                    String token = "YOUR_DEFAULT_TOKEN";
                    if (ConstantsGlobal.token != null &&
                            !ConstantsGlobal.token.isEmpty()) {
                        token = Functions.calcNewToken(pref, res);
                    }
                    // Unlike the default branch, the result goes to parseSSLog with true rather
                    // than false.
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, ConstantsGlobal.user, 258, 0);
                    boolean resp401 = false;

                    if (resp != null) {
                        if (resp.getHttpCode() == 401) {
                            resp401 = true;
                        } else {
                            resp401 = false;
                        }
                        conta--;
                        if (resp401) {
                            Thread.sleep(1000);
                        }
                    }

                    retry = resp401 && conta > 0;
                }
                // Stays empty unless the answer is HTTP 200 with body code 0; for example, code 13
                // at HTTP 200 leaves it empty and triggers checkerr.
                String cmdSRes = "";
                if ((resp != null)) {
                    if ((resp.getHttpCode() == 200)) {
                        if (resp.getOutputBody().getCode() == 0) {
                            cmdSRes = resp.getOutputBody().getDesc();
                        } else {
                            try {
                                // The local catch keeps a toast failure from stopping the handler
                                // call below.
                                checkerr(resp.getOutputBody().getCode());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Logged only when the global debug flag is on.
                try {
                    if (ConstantsGlobal._LOG) {
                        Log.d("SERVER", cmdSRes);
                    }
                } catch (Exception e) {

                }
                // Wrapped separately because resp or its body can be null here, and a failure must
                // not skip parseSSLog.
                try {
                    if (ConstantsGlobal._LOG) {
                        Log.d("SERVER", resp.getOutputBody().getDesc());
                    }
                } catch (Exception e) {

                }
                ((TabActivity) activity).parseSSLog(cmdSRes, true);
            } else if (cmd == 266) {
                // Single DELETE with no local catch around the request; a failure skips both
                // handlers.
                String token = "YOUR_DEFAULT_TOKEN";
                if (ConstantsGlobal.token != null &&
                        !ConstantsGlobal.token.isEmpty()) {
                    token = Functions.calcNewToken(pref, res);
                }
                resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "DELETE", token, ConstantsGlobal.user, 0, 0);
                // checkerr runs only when both resp and its body exist.
                if (resp != null && resp.getOutputBody() != null) {
                    checkerr(resp.getOutputBody().getCode());
                }
                // MGListActivity receives no response object; any other screen is cast to
                // ConfigListActivity and gets resp.
                if (activity instanceof MGListActivity) {
                    ((MGListActivity) activity).parseRemoveUser();
                } else {
                    ((ConfigListActivity) activity).parseRemoveConf(resp);
                }
            } else {
                // Every command not matched above is sent as a POST with the 401 retry scheme,
                // then routed by cmd below.
                boolean retry = true;
                int conta = 10;
                while (retry && conta > 0) {
                    String token = "YOUR_DEFAULT_TOKEN";
                    if (ConstantsGlobal.token != null &&
                            !ConstantsGlobal.token.isEmpty()) {
                        token = Functions.calcNewToken(pref, res);
                    }
                    // Debug-only marker for command 0; it has no effect on the request.
                    if (cmd == 0) {
                        if (ConstantsGlobal._LOG) {
                            Log.d("af", "af");
                        }
                    }
                    // Sent again on every attempt with a freshly chosen token.
                    resp = WebClientDevWrapper.getNewHttpClient(activity, url, payload, "POST", token, ConstantsGlobal.user, 0, 0);
                    boolean resp401 = false;

                    if (resp != null) {
                        if (resp.getHttpCode() == 401) {
                            resp401 = true;
                        } else {
                            resp401 = false;
                        }
                        conta--;
                        if (resp401) {
                            Thread.sleep(1000);
                        }
                    }

                    retry = resp401 && conta > 0;
                }
                // Only a 200 answer whose body code is 0 fills cmdRes with the body description;
                // any other outcome leaves it empty, and the handler still runs.
                String cmdRes = "";
                if (resp != null) {
                    if ((resp.getHttpCode() == 200)) {
                        // A null output body throws here outside any local catch, so the outer
                        // catch skips every handler below.
                        if (resp.getOutputBody().getCode() == 0) {
                            cmdRes = resp.getOutputBody().getDesc();
                        } else {
                            try {
                                checkerr(resp.getOutputBody().getCode());
                            } catch (Exception ee) {

                            }
                        }
                    }
                }
                // The log line needs its own catch because resp or its body may be null at this
                // point.
                try {
                    if (ConstantsGlobal._LOG) {
                        Log.d("SERVER", resp.getOutputBody().getDesc());
                    }
                } catch (Exception e) {

                }
                // Maps each remaining command to one handler; the last else sends any unlisted
                // command to TabActivity.checkResp.
                if (cmd == 0) {
                    // Stays null when parsing fails, so parseIfo1 must accept a null argument.
                    MGCmd.Info info = null;
                    try {
                        // Backslashes are stripped first so escaped quotes in the description
                        // parse as JSON; an empty cmdRes makes Gson return null without throwing.
                        MGCmd.Info parsed = new Gson().fromJson(cmdRes.replace("\\", ""), MGCmd.Info.class);
                        // The static criticalsId is set only when parsing succeeded, and info is
                        // assigned after it, so both change together.
                        TabActivity.criticalsId = resp.getOutputBody().getCriticalIds();
                        info = parsed;
                    } catch (IllegalStateException | JsonSyntaxException | NullPointerException e) {
                    }
                    ((TabActivity) activity).parseIfo1(info);
                } else if (cmd == 4) {
                    ((TabActivity) activity).parseNMan(cmdRes);
                } else if (cmd == 13) {
                    ((CreateConfigActivity) activity).parseComandoQtaMenu(cmdRes);
                } else if (cmd == 133) {
                    ((TabActivity) activity).parse85(cmdRes);
                } else if (cmd == 146) {
                    ((TabActivity) activity).parse09(cmdRes, true);
                } else if (cmd == 257) {
                    ((TabActivity) activity).parseIsLogOn(cmdRes);
                } else if (cmd == 259) {
                    ((TabActivity) activity).parseSSLog(cmdRes, false);
                } else if (cmd == 261) {
                    ((TabActivity) activity).fwUplded(cmdRes);
                } else if (cmd == 2258) {
                    ((SaveConfInSchedaActivity) activity).parseComandoSetTel(cmdRes);
                } else if (cmd == 7) {
                    // The same command serves three screens; anything that is neither TabActivity
                    // nor SaveConfInSchedaActivity is cast to CreateConfigActivity.
                    if (activity instanceof TabActivity) {
                        ((TabActivity) activity).parseCOmando7(cmdRes);
                    } else if (activity instanceof SaveConfInSchedaActivity) {
                        ((SaveConfInSchedaActivity) activity).parseCOmando7(cmdRes);
                    } else {
                        ((CreateConfigActivity) activity).parseCOmando7(cmdRes);
                    }
                } else if (cmd == 8) {
                    ((TabActivity) activity).parseGetStato(cmdRes);
                } else if (cmd == 9) {
                    ((TabActivity) activity).parse09(cmdRes, false);
                } else if (cmd == 16) {
                    ((TabActivity) activity).parseComandoA(cmdRes);
                } else if (cmd == 17) {
                    ((TabActivity) activity).parseComandoB(cmdRes);
                } else if (cmd == 2145) {
                    // Two independent checks with no else, so a screen of any other class gets no
                    // handler call.
                    if (activity instanceof TabActivity) {
                        ((TabActivity) activity).parse8601(cmdRes);
                    }
                    // Reached whether or not the previous test matched.
                    if (activity instanceof SaveConfInSchedaActivity) {
                        ((SaveConfInSchedaActivity) activity).parse8601(cmdRes);
                    }
                } else if (cmd == 2146) {
                    // Same pattern as the previous command: at most one of the two tests can
                    // match.
                    if (activity instanceof TabActivity) {
                        ((TabActivity) activity).parse8602(cmdRes);
                    }
                    // Reached whether or not the previous test matched.
                    if (activity instanceof SaveConfInSchedaActivity) {
                        ((SaveConfInSchedaActivity) activity).parse8602(cmdRes);
                    }
                } else if (cmd == 2193) {
                    ((TabActivity) activity).parse8901(cmdRes);
                } else if (cmd == 2194) {
                    ((TabActivity) activity).parse8902(cmdRes);
                } else if (cmd == 129) {
                    ((TabActivity) activity).checkResp81(cmdRes);
                } else if (cmd == 130) {
                    ((TabActivity) activity).checkRespBidone(cmdRes);
                } else if (cmd == 131) {
                    ((TabActivity) activity).checkResp83(cmdRes);
                } else if (cmd == 139) {
                    ((TabActivity) activity).parse8B(cmdRes);
                } else if (cmd == 140) {
                    ((TabActivity) activity).parse8C(cmdRes);
                } else if (cmd == 141) {
                    // SaveConfInSchedaActivity is tested first; any other screen is cast to
                    // AddRadioActivity.
                    if (activity instanceof SaveConfInSchedaActivity) {
                        ((SaveConfInSchedaActivity) activity).parseComandoSetMenu(cmdRes);

                    } else {
                        ((AddRadioActivity) activity).parseComandoSetMenu(cmdRes);

                    }
                } else if (cmd == 210) {
                    ((CreateConfigActivity) activity).parseComandoGetMenu(cmdRes);
                } else if (cmd == 211) {
                    // Any screen that is not CreateConfigActivity is cast to
                    // SaveConfInSchedaActivity.
                    if (activity instanceof CreateConfigActivity) {
                        ((CreateConfigActivity) activity).parseComandoQtaTel(cmdRes);
                    } else {
                        ((SaveConfInSchedaActivity) activity).parseComandoQtaTel(cmdRes);
                    }
                } else if (cmd == 212) {
                    ((CreateConfigActivity) activity).parseComandoGetTel(cmdRes);
                } else if (cmd == 263) {
                    ((LogActivity) activity).parseUpdLog(resp);
                } else if (cmd == 264) {
                    ((TabActivity) activity).parseStatoFw(cmdRes);
                } else if (cmd == 265) {
                    ((TabActivity) activity).parseTurnOff(cmdRes);
                } else {
                    ((TabActivity) activity).checkResp(cmdRes);
                }
            }
        } catch (Exception e) {
            // Exceptions from casts, null responses or the Thread.sleep calls end here; they are
            // logged only when the debug flag is on.
            if (ConstantsGlobal._LOG) {
                Log.d("test", e.toString());
            }
        }


    }

    /**
     * Only code 13 matters; every other code returns without action. Example: code 13 with cmd 280
     * shows the MGAuth_errorMsg toast, while code 13 with cmd 8 shows nothing.
     */
    private void checkerr(int code) {
        if (code == ERROR_NOTAUTH) {
            boolean isInList = false;
            // A linear scan of the three exempt commands; the loop does not stop at the first
            // match, which only costs a few extra comparisons.
            for (int i = 0; i < cmdNoAuthMsg.length; i++) {
                if (cmdNoAuthMsg[i] == cmd) {
                    isInList = true;
                }
            }
            if (!isInList) {
                // Called from this background thread; the message text comes from the activity's
                // own resources.
                Functions.sendToastError(activity, activity.getResources().getString(R.string.MGAuth_errorMsg));
            }
        }
    }

}
