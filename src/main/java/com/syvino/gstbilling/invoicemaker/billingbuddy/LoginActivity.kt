/*
 * Signs a user in with Google, Facebook or a phone OTP through Firebase Authentication, then sets
 * up a local profile and registers it with a backend before moving to the permission screen. Each
 * route ends in a Firebase credential sign-in. On success the user is saved in sessionPrefs and a
 * default company row is inserted through userDatabase, and only a positive insert result leads on
 * to registerLoginProfile. That method posts a registration request, records trial state from the
 * reply and opens PermissionActivity. The phone route keeps state across calls: showOtpDialog
 * binds the dialog's views into activity fields and requests the SMS, and onCodeSent must set
 * verificationId before a typed code can be checked.
 */
package com.syvino.gstbilling.invoicemaker.billingbuddy

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.Html
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.FirebaseException
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import com.google.gson.JsonObject
import com.syvino.gstbilling.invoicemaker.billingbuddy.models.CommanResponse
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.ApiService
import com.syvino.gstbilling.invoicemaker.billingbuddy.network.RetrofitClient
import com.syvino.gstbilling.invoicemaker.billingbuddy.policy.PrivacyAndTermsActivity
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.AppUtils
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.DemoData
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.PrintStatusCallback
import com.syvino.gstbilling.invoicemaker.billingbuddy.utils.ProgressDialogUtil

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Everything here runs on the main thread through Firebase, Facebook and Retrofit callbacks, and
 * onCreate must run first because it assigns the auth, database, preference and sign-in client
 * fields that every other method reads.
 */
class LoginActivity : AppCompatActivity() {
    /**
     * Stays null until Firebase reports a sent SMS, and verifyOtp refuses to check a code while it
     * is null. Each new send overwrites it, so codes are checked against the latest request.
     */
    private var verificationId: String? = null
    var phoneNumber: String? = null
    /**
     * Preference store for the signed-in user and the trial flags, created in onCreate.
     */
    lateinit var sessionPrefs: PrintStatusCallback
    lateinit var resendOtpText: TextView
    private lateinit var privacyPolicyText: TextView
    private lateinit var termsText: TextView
    lateinit var verifyOtpButton: Button
    lateinit var timerText: TextView
    /**
     * Null until showOtpDialog runs. Each send builds a new instance, and onDestroy dismisses it
     * and clears the reference.
     */
    private var otpDialog: Dialog? = null

    private lateinit var googleSignInButton: ImageView
    lateinit var otpDigit1: EditText
    lateinit var otpDigit2: EditText
    lateinit var otpDigit3: EditText
    lateinit var otpDigit4: EditText
    lateinit var otpDigit5: EditText
    lateinit var otpDigit6: EditText
    private lateinit var mobileNumberInput: EditText
    private lateinit var mobileLoginButton: Button

    private lateinit var countryCodeText: TextView
    lateinit var otpTitleText: TextView
    /**
     * Holds the code that the verify button submits, and it is also filled in automatically when
     * Firebase retrieves the SMS code itself.
     */
    lateinit var otpPinEntry: PinEntryEditText
    /**
     * Countdown that controls when the resend link appears. It is cancelled by the close icon and
     * by onDestroy.
     */
    private var resendTimer: CountDownTimer? = null

    private lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Request code given to startActivityForResult for Google sign-in. onActivityResult handles a
     * result as a Google sign-in only when it carries this same value.
     */
    private var requestCode = 0

    private lateinit var firebaseAuth : FirebaseAuth

    /**
     * Every activity result is passed to it first, so the SDK's LoginButton can finish its flow
     * and reach the registered FacebookCallback.
     */
    private lateinit var callbackManager: CallbackManager // Facebook CallbackManager
    private lateinit var facebookLoginButton : LoginButton
    private lateinit var facebookLoginTrigger : ImageView
    /**
     * Local database that receives the default company row after sign-in and the subscription data
     * from the backend.
     */
    private lateinit var userDatabase: BillingDatabaseHelper

    companion object {
        private const val EMAIL_SCOPE = "email"
    }


    /**
     * Turns a Google ID token into a Firebase credential and signs in with it. On success it saves
     * the uid, display name and email with an empty phone, then inserts a default company keyed by
     * that email.
     */
    private fun signInWithGoogle(idToken: String?) {
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        firebaseAuth.signInWithCredential(credential).addOnCompleteListener(this) { task ->
            if (task.isSuccessful) {
                // Sign-in successful
                val user = firebaseAuth.currentUser!!
                sessionPrefs.saveUser(user.uid, user.displayName, user.email, "")
                // A result above zero counts as success. Otherwise the user stays on this screen
                // with a toast, even though the Firebase sign-in and the saved user remain in
                // place.
                if (userDatabase.insertDefaultCompany(user.email, "") > 0) {
                    registerLoginProfile()
                } else {
                    Toast.makeText(this, "Something Went Wrong. Please Try Again.", Toast.LENGTH_SHORT).show()
                }
            } else {
                // Sign-in failed
                Toast.makeText(this, "Sign-in Error.", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Exchanges the Facebook access token for a Firebase credential. The user is accepted only if
     * Firebase returns a usable email or phone number.
     */
    private fun signInWithFacebook(accessToken: AccessToken) {
        val credential = FacebookAuthProvider.getCredential(accessToken.token)
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val user = firebaseAuth.currentUser
                    try {
                        val email = user!!.email
                        val phone = user.phoneNumber
                        // A value counts as missing when it is null, empty or the literal text
                        // "null". For example, a null email together with an empty phone goes to
                        // the toast branch and no profile is created.
                        if ((email != null && email.isNotEmpty() && email != "null")
                            || (phone != null && phone.isNotEmpty() && phone != "null")) {
                            sessionPrefs.saveUser(user.uid, user.displayName, email, phone)
                            if (userDatabase.insertDefaultCompany(email, phone) > 0) {
                                registerLoginProfile()
                            } else {
                                Toast.makeText(this, "Something Went Wrong. Please Try Again.", Toast.LENGTH_SHORT).show()
                            }
                        } else {
                            Toast.makeText(this, "Something Went Wrong. Please Try Again.", Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Authentication failed
                    Toast.makeText(this, "Authentication failed.", Toast.LENGTH_SHORT).show()
                }
            }
    }

    /**
     * The checks run in order and the first failure shows its toast. A blank input is rejected
     * first, then any input shorter than 9 characters, then a missing network connection.
     */
    private fun validateMobileAndSendOtp(view: View) {

        if (mobileNumberInput.text.toString().trim().equals("", ignoreCase = true)) {
            Toast.makeText(applicationContext, "Mobile Number required!", Toast.LENGTH_SHORT).show()
        } else if (mobileNumberInput.text.toString().length < 9) {
            Toast.makeText(applicationContext, "Valid Mobile Number required!", Toast.LENGTH_SHORT).show()
        } else {
            if (AppUtils.isNetworkAvailable(this)) {
                // The country code text and the trimmed number are joined with no separator. The
                // code view must therefore already hold the international prefix that Firebase
                // phone auth expects.
                showOtpDialog(countryCodeText.text.toString() + mobileNumberInput.text.toString().trim())
            } else {
                Toast.makeText(applicationContext, "Please check your Internet Connection!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Starts Firebase phone verification for the full number. The 60-second timeout limits how
     * long Firebase waits to retrieve the SMS automatically, and results come back through the
     * callbacks below.
     */
    private fun sendVerificationCode(phoneNumber: String) {
        val options = PhoneAuthOptions.newBuilder(firebaseAuth)
            .setPhoneNumber(phoneNumber)
            .setTimeout(60L, TimeUnit.SECONDS) // Timeout and unit
            .setActivity(this)
            .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                // The resend token is not kept, so every resend starts a fresh verification
                // request.
                override fun onCodeSent(id: String, token: PhoneAuthProvider.ForceResendingToken) {
                    verificationId = id
                    Toast.makeText(this@LoginActivity, "OTP send.", Toast.LENGTH_SHORT).show()
                }

                // Instant verification can complete with no SMS code; then the credential signs in
                // directly. When a code is present, it still goes through verifyOtp and needs
                // verificationId.
                override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                    val code = credential.smsCode
                    if (code != null) {
                        // Shows the retrieved code in the dialog before it is verified, so the
                        // user sees what was submitted.
                        otpPinEntry.setText(code)
                        verifyOtp(code)
                    } else {
                        signInWithPhoneCredential(credential)
                    }
                }

                // Failure only shows a message. The dialog stays open, and the user can resend
                // once the countdown ends.
                override fun onVerificationFailed(e: FirebaseException) {
                    Toast.makeText(this@LoginActivity, "Verification failed. Please try again.", Toast.LENGTH_LONG).show()
                }
            })
            .build()
        PhoneAuthProvider.verifyPhoneNumber(options)
    }

    /**
     * Shared last step for typed and auto-retrieved codes. On success it saves the user with an
     * empty name and email and the phone as typed, without the country code, and uses that same
     * text for the default company.
     */
    private fun signInWithPhoneCredential(credential: PhoneAuthCredential) {
        firebaseAuth.signInWithCredential(credential)
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    sessionPrefs.saveUser(firebaseAuth.uid, "",  "",  mobileNumberInput.text.toString())
                    if (userDatabase.insertDefaultCompany("", mobileNumberInput.text.toString()) > 0) {
                        registerLoginProfile()
                    } else {
                        Toast.makeText(this, "Something Went Wrong. Please Try Again.", Toast.LENGTH_SHORT).show()
                    }
                    // The dialog is dismissed after a successful sign-in whether or not the
                    // company insert worked. A failed sign-in leaves it open so the user can type
                    // the code again.
                    if (otpDialog != null && otpDialog!!.isShowing) otpDialog!!.dismiss()
                } else {
                    Toast.makeText(this@LoginActivity, "Invalid code entered...", Toast.LENGTH_LONG).show()
                }
            }
    }

    /**
     * Returns without starting anything if either view is missing.
     */
    private fun startResendCountdown(timerText: TextView?, resendOtpText: TextView?) {
        if (timerText == null || resendOtpText == null) {
            return
        }
        // Timer set to 45 seconds with 1-second intervals
        resendTimer = object : CountDownTimer(45000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val secondsRemaining = millisUntilFinished / 1000
                // Writes to the activity's timerText field rather than to the parameter. When
                // called from showOtpDialog, both refer to the same view.
                this@LoginActivity.timerText.text = "Resend OTP in ${secondsRemaining}s"
            }

            override fun onFinish() {
                this@LoginActivity.timerText.text = "Didn't received the code?"
                // The resend link appears only after the full countdown finishes.
                resendOtpText.visibility = View.VISIBLE
            }
        }
        resendTimer?.start()
    }

    /**
     * Shows a progress dialog, starts the trial through StartActivity and MainApplication, then
     * registers the saved user id and phone with the backend. The reply decides the stored trial
     * flags and whether the user moves on.
     */
    private fun registerLoginProfile() {
        ProgressDialogUtil.show(this, "Loading.. Please Wait..")
        StartActivity.generateLicenseToken("START_PREMIUM_TRIAL")
        MainApplication.loadLetMeInUrl("START_PREMIUM_TRIAL")

        val apiService = RetrofitClient.getClient(this).create(ApiService::class.java)
        val body = JsonObject()
        body.addProperty("action", "regi")
        body.addProperty("token", DemoData.emptyValueA)
        // Sends the user id that the earlier sign-in step saved, so saveUser must run before this
        // method.
        body.addProperty("ftoken", sessionPrefs.getString(DemoData.PREF_USER_ID))
        body.addProperty("cphoneemail", sessionPrefs.getUserPhone())

        apiService.submitRequest(DemoData.emptyValueB, body).enqueue(object : Callback<CommanResponse> {
            override fun onResponse(
                call: Call<CommanResponse>,
                response: Response<CommanResponse>
            ) {
                // Retrofit returns a null body for unsuccessful HTTP responses, so those cases
                // fall through to the generic error below.
                val data = response.body()
                if (data != null) {
                    if (ProgressDialogUtil.isShowing()) {
                        ProgressDialogUtil.dismiss()
                    }
                    // With code "200", a positive days_left marks the trial as running with that
                    // count, so 7 stores running=true and daysLeft=7. Zero or less stores an
                    // activated but stopped trial with 0 days.
                    if (data.code == "200") {
                        if (data.days_left > 0) {
                            sessionPrefs.putBoolean(DemoData.PREF_TRIAL_ACTIVATED, true)
                            sessionPrefs.putBoolean(DemoData.PREF_TRIAL_RUNNING, true)
                            sessionPrefs.putInt(DemoData.PREF_TRIAL_DAYS_LEFT, data.days_left)
                        } else {
                            sessionPrefs.putBoolean(DemoData.PREF_TRIAL_ACTIVATED, true)
                            sessionPrefs.putBoolean(DemoData.PREF_TRIAL_RUNNING, false)
                            sessionPrefs.putInt(DemoData.PREF_TRIAL_DAYS_LEFT, 0)
                        }
                        // Subscription data is stored only when the reply includes it. Both
                        // accepted codes then leave this screen.
                        if (data.data != null) {
                            userDatabase.insertSubscriptionData(data.data)
                        }

                        // Open Permission Page
                        openPermissionActivity()

                    } else if (data.code == "301") {
                        sessionPrefs.putBoolean(DemoData.PREF_TRIAL_ACTIVATED, true)
                        sessionPrefs.putBoolean(DemoData.PREF_TRIAL_RUNNING, false)
                        sessionPrefs.putInt(DemoData.PREF_TRIAL_DAYS_LEFT, 0)
                        if (data.data != null) {
                            userDatabase.insertSubscriptionData(data.data)
                        }
                        openPermissionActivity()

                    } else {
                        Toast.makeText(this@LoginActivity, "Something wents wrong while setting up your login profile. Please try again later.", Toast.LENGTH_LONG).show()
                    }
                } else {
                    if (ProgressDialogUtil.isShowing()) {
                        ProgressDialogUtil.dismiss()
                    }
                    Toast.makeText(this@LoginActivity, "Something wents wrong while setting up your login profile. Please try again later.", Toast.LENGTH_LONG).show()
                }
            }

            // A transport failure closes the progress dialog so the screen becomes usable again.
            override fun onFailure(
                call: Call<CommanResponse>,
                t: Throwable
            ) {
                if (ProgressDialogUtil.isShowing()) {
                    ProgressDialogUtil.dismiss()
                }
                Toast.makeText(this@LoginActivity, "Network Error. Please check your internet connection.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Pairs the stored verificationId with the entered code to build a credential. Without a sent
     * code, it only shows "Invalid Otp!".
     */
    private fun verifyOtp(code: String) {
        verificationId?.let { id ->
            val credential = PhoneAuthProvider.getCredential(id, code)
            signInWithPhoneCredential(credential)
        } ?: Toast.makeText(this, "Invalid Otp!", Toast.LENGTH_SHORT).show()
    }

    /**
     * Builds a new dialog and requests the SMS right away. It then binds the dialog's views into
     * the activity fields that the Firebase and timer callbacks later write to.
     */
    private fun showOtpDialog(mobile: String) {
        otpDialog = Dialog(this@LoginActivity, R.style.MyTheme)
        otpDialog!!.setContentView(R.layout.layout_otp_dialog)
        sendVerificationCode(mobile)

        otpTitleText = otpDialog!!.findViewById(R.id.title_otp_enter)
        val otpSubtitleText = otpDialog!!.findViewById<TextView>(R.id.subtitle_verification)
        timerText = otpDialog!!.findViewById(R.id.timer_text)
        val closeIcon = otpDialog!!.findViewById<ImageView>(R.id.close_icon)
        otpPinEntry = otpDialog!!.findViewById(R.id.pinEntry)
        otpPinEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        otpDigit1 = otpDialog!!.findViewById(R.id.otp_digit_1)
        otpDigit2 = otpDialog!!.findViewById(R.id.otp_digit_2)
        otpDigit3 = otpDialog!!.findViewById(R.id.otp_digit_3)
        otpDigit4 = otpDialog!!.findViewById(R.id.otp_digit_4)
        otpDigit5 = otpDialog!!.findViewById(R.id.otp_digit_5)
        otpDigit6 = otpDialog!!.findViewById(R.id.otp_digit_6)
        resendOtpText = otpDialog!!.findViewById(R.id.resend_otp_text)
        verifyOtpButton = otpDialog!!.findViewById(R.id.verify_button)

        verifyOtpButton.text = getText(R.string.verify_otp)
        otpTitleText.text = getText(R.string.otp_verification)
        // The "XXXX" placeholder in the subtitle resource is replaced with the full number,
        // country code included.
        otpSubtitleText.text = getString(R.string.otp_subtitle).replace("XXXX", mobile)
        timerText.text = getText(R.string.otp_duration)
        resendOtpText.text = getText(R.string.resend_otp)

        resendOtpText.visibility = View.GONE
        // The dialog cannot be cancelled, so the back key does not close it. Only the close icon
        // or a successful sign-in dismisses it.
        otpDialog!!.setCancelable(false)
        otpDialog!!.show()

        startResendCountdown(timerText, resendOtpText)
        verifyOtpButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                verifyOtp(otpPinEntry.text.toString())
            }
        })
        // Hides the link, sends a new SMS to the same number and restarts the 45-second countdown.
        resendOtpText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                resendOtpText.visibility = View.GONE
                sendVerificationCode(mobile)
                startResendCountdown(timerText, resendOtpText)
            }
        })
        // Closing stops the countdown and hides the dialog, but leaves verificationId set.
        closeIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (resendTimer != null) resendTimer?.cancel()
                if (otpDialog!!.isShowing) otpDialog!!.dismiss()
            }
        })

    }

    /**
     * Finishes this activity so that pressing back from the permission screen does not return to
     * login.
     */
    private fun openPermissionActivity() {
        val intent = Intent(this, PermissionActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Forwards the result to the Facebook callback manager first, then handles it as a Google
     * sign-in when the request code matches.
     */
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                // getResult throws ApiException when Google sign-in fails or is cancelled; the
                // catch below shows a message.
                val account = task.getResult(ApiException::class.java) as GoogleSignInAccount
                val idToken = account.idToken
                // authenticate with Firebase
                signInWithGoogle(idToken)
            } catch (e: ApiException) {
                // Google sign-in failed
                Toast.makeText(this, "Sign-in Error.", Toast.LENGTH_SHORT).show()
            }
        }
    }


    /**
     * Creates the database, preferences, Firebase instance and Google client before any click
     * handler can use them, and wires each login button to its flow.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_onboarding_login)

        userDatabase = BillingDatabaseHelper(this)
        sessionPrefs = PrintStatusCallback(this)

        FacebookSdk.sdkInitialize(applicationContext)
        firebaseAuth = FirebaseAuth.getInstance()

        // Set Google Login Code Start
        val gso: GoogleSignInOptions = GoogleSignInOptions.DEFAULT_SIGN_IN
        // Configure Google Sign In
        val googleSignInBuilder = GoogleSignInOptions.Builder(gso)
        // Requests an ID token for the web client id. Without it the account's idToken would be
        // empty and signInWithGoogle would have nothing to exchange.
        googleSignInBuilder.requestIdToken(getString(R.string.default_web_client_id))
        googleSignInBuilder.requestEmail()
        val dynamicGoogleSignInOptions = googleSignInBuilder.build()

        mobileNumberInput = findViewById(R.id.mobile_input)
        mobileLoginButton = findViewById(R.id.mobile_login_button)
        countryCodeText = findViewById(R.id.country_code_text)

        callbackManager = CallbackManager.Factory.create()  // Facebook CallbackManager setup
        googleSignInButton = findViewById(R.id.google_login)
        facebookLoginTrigger = findViewById(R.id.facebook_login)
        // The SDK LoginButton owns the Facebook flow, and the custom image below starts that flow
        // by clicking the button programmatically.
        findViewById<LoginButton>(R.id.facebook_login_button).also { facebookLoginButton = it }
        // Asks Facebook for the email and public profile. The email is what signInWithFacebook
        // relies on to accept the user.
        facebookLoginButton.setReadPermissions(listOf("email", "public_profile"))  // Permissions

        googleSignInClient = GoogleSignIn.getClient(this, dynamicGoogleSignInOptions)
        googleSignInButton.setOnClickListener {
            val signInIntent = googleSignInClient.signInIntent
            signInIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivityForResult(signInIntent, requestCode)
        }

        facebookLoginTrigger.setOnClickListener {
            facebookLoginButton.performClick()  // Simulate a click on the LoginButton
        }

        facebookLoginButton.registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                // Facebook login successful
                signInWithFacebook(result.accessToken)  // Authenticate with Firebase
            }

            override fun onCancel() {
                // Login cancelled
            }

            override fun onError(error: FacebookException) {
                // Error logging in
            }
        })

        mobileLoginButton.setOnClickListener {
            validateMobileAndSendOtp(it)
        }
        // Opens a web page in an external browser.
        findViewById<View>(R.id.my_language).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.company.example/"))
                startActivity(intent)
            }
        })
        privacyPolicyText = findViewById(R.id.privacyText)
        // The string resource is parsed as HTML, so any markup it contains shows as formatted
        // text.
        privacyPolicyText.setText(Html.fromHtml(String.format(getString(R.string.privacyPolicy))))
        privacyPolicyText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@LoginActivity, PrivacyAndTermsActivity::class.java)
                // The same screen serves both documents, and the loadPolicy extra is true for the
                // privacy policy and false for the terms.
                intent.putExtra("loadPolicy", true)
                startActivity(intent)
            }
        })
        termsText = findViewById(R.id.termsText)
        termsText.setText(Html.fromHtml(String.format(getString(R.string.termsOfService))))
        termsText.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(this@LoginActivity, PrivacyAndTermsActivity::class.java)
                intent.putExtra("loadPolicy", false)
                startActivity(intent)
            }
        })
    }

    /**
     * Cancelling the timer stops its callbacks from writing to views after the activity is gone.
     * Dismissing the dialog avoids leaking its window.
     */
    override fun onDestroy() {
        super.onDestroy()
        resendTimer?.cancel()
        if (otpDialog != null) {
            otpDialog!!.dismiss()
            otpDialog = null
        }

    }

}
