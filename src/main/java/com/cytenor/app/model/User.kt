/*
 * Holds account data that Gson maps by the snake_case names in @SerializedName, and checks
 * registration and sign-in input. isValidateRegister runs its checks in a fixed order and returns
 * the first failure as a localized string from mContext. It also stores that result in message, so
 * message and the return value always agree. isValidateRegister needs the five-argument
 * constructor, because only that one sets mContext. isValidate needs no context and gives a yes/no
 * answer for email and password only.
 */
package com.cytenor.app.model

import android.content.Context
import android.text.TextUtils
import android.util.Patterns
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.cytenor.app.R
import com.cytenor.app.presenters.IUser
import com.cytenor.app.util.apphelper.AppConfigHelper

class User : IUser {
    @SerializedName("id")
    @Expose
    private var id: String? = ""
    /**
     * The setter is private, so only the constructors or Gson's reflective field writes can change
     * it.
     */
    @SerializedName("email")
    @Expose
    override var email: String = ""
        private set
    @SerializedName("token_type")
    @Expose
    var token_type: String = ""
    @SerializedName("expires_in")
    @Expose
    var expires_in: String = ""
    @SerializedName("access_token")
    @Expose
    var access_token: String = ""
    @SerializedName("refresh_token")
    @Expose
    var refresh_token: String = ""
    @SerializedName("password")
    @Expose
    override var password: String = ""
        private set
    @SerializedName("phone")
    @Expose
    override var phone: String = ""
        private set
    @SerializedName("name")
    @Expose
    private var name: String = ""
    @SerializedName("gender")
    @Expose
    var gender: String = ""
    @SerializedName("message")
    @Expose
    override var message: String = ""
        private set

    /**
     * Exposes the private name field read-only, as IUser requires.
     */
    override val fullname: String
        get() = name

    /**
     * Only the five-argument constructor sets this; isValidateRegister dereferences it with !!, so
     * it must not be null there.
     */
    var mContext: Context? = null

    constructor(mContext: Context, email: String, password: String, phone: String, fullname: String) {
        this.mContext = mContext
        this.email = email
        this.password = password
        this.name = fullname
        this.phone = phone
    }

    /**
     * Both arguments must be non-null or !! throws NullPointerException; name and phone stay "".
     */
    constructor(email: String?, password: String?) {
        this.email = email!!
        this.password = password!!
    }

    /**
     * Only the first failing check is reported. For example, input with a malformed email and a
     * short password gets only the email message, because the email check comes before the
     * password check.
     */
    override fun isValidateRegister(): String {
        if (TextUtils.isEmpty(email) ||
                TextUtils.isEmpty(password) ||
                TextUtils.isEmpty(fullname) ||
                TextUtils.isEmpty(fullname) ||
                TextUtils.isEmpty(phone)) {

            message =  mContext!!.getString(R.string.empty_data)
            return message
        }

        // The non-empty guards here and below always pass, because any empty field already
        // returned above.
        if (!TextUtils.isEmpty(fullname) && fullname.length < AppConfigHelper.MIN_NUMBER_OF_NAME) {

            message =  mContext!!.getString(R.string.min_fullname_length)
            return message

        } else if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {

            message =  mContext!!.getString(R.string.email_input_matching)
            return message
        } else if (!TextUtils.isEmpty(password) && password.length < AppConfigHelper.MIN_NUMBER_OF_PSSWORD) {

            message =  mContext!!.getString(R.string.minimum_password_length)
            return message
        } else if (!TextUtils.isEmpty(fullname) && fullname.length > AppConfigHelper.MAX_NUMBER_OF_NAME) {

            message =  mContext!!.getString(R.string.max_fullname_length)
            return message

        } else if (!TextUtils.isEmpty(phone) && phone.length != AppConfigHelper.MAX_NUMBER_OF_PHONE) {

            // The phone length must equal MAX_NUMBER_OF_PHONE exactly, so both shorter and longer
            // numbers fail.
            message =  mContext!!.getString(R.string.minimum_phone_length)
            return message

        }
        // On success, message holds the literal "Success", not a resource string.
        message =  "Success"
        return message
    }

    override fun isValidate(): Boolean {
        return ((!TextUtils.isEmpty(email)) &&
                (Patterns.EMAIL_ADDRESS.matcher(email).matches()) &&
                password.length >= AppConfigHelper.MIN_NUMBER_OF_PSSWORD)
    }
}
