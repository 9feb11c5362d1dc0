package com.syvino.gstbilling.invoicemaker.billingbuddy.reports

import B0.ReportTask
import B1.EventRegistry
import B1.Initializer
import B1.ReportSender
import B1.ReportType
import B1.TaskRunnable
import B1.ToggleListener
import Q.InsetsApplier
import Q.WindowInsetsCompat
import Y1.TransportContexts
import android.database.sqlite.SQLiteDatabase
import android.util.Base64
import android.view.View
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.AddEditTransport
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.SelectTransport
import com.syvino.gstbilling.invoicemaker.billingbuddy.transport.ViewTransport
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ReviewHelper
import f2.WindowInsetsListener
import G1.SafeCall
import i2.BackendType
import kotlin.jvm.internal.Intrinsics
import m1.CrashFeature
import m1.GraphCallback
import m1.GraphRequest
import m1.HttpMethod
import m1.LogTarget
import m1.Sdk
import n1.CrashListener
import n1.ListenerHook
import n3.Log
import o1.ExecutorHook
import okhttp3.Authenticator
import okhttp3.Dns
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route
import org.json.JSONException
import q1.ConsentState
import q3.ReportTag
import t1.ActivityTracker
import w1.EventBridge
import s1.AppEventsCollector
import y1.AutoLogger
import java.net.InetAddress

// Shared callback implementation; classId selects which behaviour runs.
class ReportDispatcher(val classId: Int) : InsetsApplier, OnCompleteListener<Any>, WindowInsetsListener, ToggleListener, Authenticator, Dns, ReportTag {

    /**
     * Delegates credential handling for the OkHttp client.
     */
    override fun authenticate(route: Route?, response: Response): Request? {
        return okhttp3.a_2.a(route, response)
    }

    override fun queryContexts(obj: Any): Any? {
        val db = obj as SQLiteDatabase
        // The join keeps only contexts referenced by at least one event. DISTINCT removes the
        // duplicates produced by contexts with many events.
        val cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOf())
        val contexts = ArrayList<Any?>()
        try {
            while (cursor.moveToNext()) {
                val builder = TransportContexts.builder()
                builder.setBackendName(cursor.getString(1))
                // The stored integer priority is converted back to a BackendType.
                builder.priority = BackendType.fromValue(cursor.getInt(2))
                val extras = cursor.getString(3)
                // Extras are stored as Base64 text; flag 0 is Base64.DEFAULT. A NULL column stays
                // null, and malformed text throws IllegalArgumentException.
                builder.extras = if (extras == null) null else Base64.decode(extras, 0)
                contexts.add(builder.build())
            }
            return contexts
        } finally {
            cursor.close()
        }
    }

    /**
     * Ids 11–21 act only when isOn is true; a false toggle does nothing for them. Every other id
     * falls to the ConsentState branch.
     */
    override fun onToggle(isOn: Boolean) {
        when (classId) {
            11 -> {
                if (isOn && CrashFeature.isEnabled()) {
                    ReportSender.send(ReportTask(5), ReportType.CrashReport)
                    ReportSender.send(ReportTask(6), ReportType.ErrorReport)
                    ReportSender.send(ReportTask(7), ReportType.AnrReport)
                }
            }
            12 -> {
                // Each guarded block is skipped while SafeCall reports its class disabled. Any
                // Throwable is routed to handleThrowable instead of reaching the caller.
                if (isOn && !SafeCall.isDisabled(ListenerHook::class.java)) {
                    try {
                        EventRegistry.listeners.add(CrashListener())
                        EventRegistry.refresh()
                    } catch (e: Throwable) {
                        SafeCall.handleThrowable(e, ListenerHook::class.java)
                    }
                }
            }
            13 -> { if (isOn) { Sdk.featureOneEnabled = true } }
            14 -> { if (isOn) { Sdk.featureTwoEnabled = true } }
            15 -> { if (isOn) { Sdk.featureThreeEnabled = true } }
            16 -> {
                if (isOn && !SafeCall.isDisabled(ExecutorHook::class.java)) {
                    try {
                        // The inner catch swallows every Exception from execute. Only Errors reach
                        // the outer handler.
                        try {
                            Sdk.getExecutor().execute(TaskRunnable(8))
                        } catch (ignored: java.lang.Exception) {
                        }
                    } catch (e: Throwable) {
                        SafeCall.handleThrowable(e, ExecutorHook::class.java)
                    }
                }
            }
            17 -> {
                if (isOn && !SafeCall.isDisabled(AutoLogger::class.java)) {
                    try {
                        AutoLogger.enabled = true
                        AutoLogger.start()
                    } catch (e: Throwable) {
                        SafeCall.handleThrowable(e, AutoLogger::class.java)
                    }
                }
            }
            18 -> {
                if (isOn && !SafeCall.isDisabled(EventBridge::class.java)) {
                    try {
                        Initializer.run(TaskRunnable(14))
                    } catch (e: Throwable) {
                        SafeCall.handleThrowable(e, EventBridge::class.java)
                    }
                }
            }
            19 -> {
                if (isOn && !SafeCall.isDisabled(AppEventsCollector::class.java)) {
                    try {
                        AppEventsCollector.enabled = true
                        AppEventsCollector.start()
                    } catch (e: Throwable) {
                        SafeCall.handleThrowable(e, AppEventsCollector::class.java)
                    }
                }
            }
            20 -> {
                if (isOn && !SafeCall.isDisabled(ActivityTracker::class.java)) {
                    try {
                        ActivityTracker.enabled.set(true)
                        ActivityTracker.track()
                    } catch (e: Throwable) {
                        SafeCall.handleThrowable(e, ActivityTracker::class.java)
                    }
                }
            }
            21 -> {
                if (isOn) {
                    val logTarget = LogTarget.APP_EVENTS
                    try {
                        // The request runs asynchronously, and its response goes to
                        // GraphCallback(1).
                        val request = GraphRequest(null, Intrinsics.k("/cloudbridge_settings", Sdk.getAppId()), null, HttpMethod.GET, GraphCallback(1))
                        Log.log(logTarget, "p1.c", " \n\nCreating Graph Request: \n=============\n%s\n\n ", request)
                        request.executeAsync()
                    } catch (e: JSONException) {
                        Log.log(logTarget, "p1.c", " \n\nGraph Request Exception: \n=============\n%s\n\n ", android.support.v4.media.session.a_2.s(e))
                    }
                }
            }
            else -> {
                // This branch is the only one that acts when isOn is false, setting the flag in
                // both directions.
                if (isOn && !SafeCall.isDisabled(ConsentState::class.java)) {
                    try { ConsentState.enabled.set(true) } catch (e: Throwable) { SafeCall.handleThrowable(e, ConsentState::class.java) }
                } else if (!isOn && !SafeCall.isDisabled(ConsentState::class.java)) {
                    try { ConsentState.enabled.set(false) } catch (e: Throwable) { SafeCall.handleThrowable(e, ConsentState::class.java) }
                }
            }
        }
    }

    override fun lookup(hostname: String): List<InetAddress> {
        return okhttp3.b_2.a(hostname)
    }

    override fun applyInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        // Ids 0–6 select a specific screen. Every other id, including 7 and above, uses
        // ViewTransport.
        return when (classId) {
            0 -> ItemSaleSummaryReport.applyWindowInsets(view, windowInsetsCompat)
            1 -> ItemWisePNLReport.applyWindowInsets(view, windowInsetsCompat)
            2 -> ProfitAndLossReport.applyWindowInsets(view, windowInsetsCompat)
            3 -> SaleReport.applyWindowInsets(view, windowInsetsCompat)
            4 -> StockReport.applyWindowInsets(view, windowInsetsCompat)
            5 -> AddEditTransport.applyInsetsPadding(view, windowInsetsCompat)
            6 -> SelectTransport.applyWindowInsets(view, windowInsetsCompat)
            else -> ViewTransport.applyInsetsPadding(view, windowInsetsCompat)
        }
    }

    /**
     * The same handling applies whatever classId holds.
     */
    override fun onComplete(task: Task<Any>) {
        ReviewHelper.handleCompletion(task)
    }
}
