/*
 * Keeps the device user's settings and account fields as one ORMLite row of the User table, with a
 * generated id, primitive booleans that read back false until set, and text fields that stay null
 * until set. The password has no getter in this class and is reached only through setPassword and
 * isRightPassword.
 */
package com.pritatra.qtaiwan.coredata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * The one device user, read and created by OrmModel.getUser.
 */
@DatabaseTable(tableName = "User")
public class User extends GSManagedObject {

    /**
     * Assigned by ORMLite on insert and null before; getId returns it.
     */
    @DatabaseField(generatedId = true)
    Integer id;

    @DatabaseField
    private String uuid; // 唯一ID

    /**
     * Stored as text in the yyyy/MM/dd HH:mm:ss form, so fractions of a second are lost on reading
     * back.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy/MM/dd HH:mm:ss")
    private Date createTime;//创建时间

    /**
     * The language's sub host, e.g. "1955yes_en/". Null until a language is chosen.
     */
    @DatabaseField
    private String language;

    /**
     * A primitive boolean, so a new user reads false here until setIsLogin(true) is saved.
     */
    @DatabaseField
    private boolean isLogin;

    /**
     * False for a new row. GSAppDelegate sets it true once it has written the first-launch
     * defaults.
     */
    @DatabaseField
    private boolean isFirstTimeLaunch;

    @DatabaseField
    private boolean canPlayVoice;

    @DatabaseField
    private boolean canPushPhoneCall;

    @DatabaseField
    private String phoneNumber;

    /**
     * Held exactly as setPassword received it; isRightPassword compares it with String.equals, so
     * the check is exact and case-sensitive.
     */
    @DatabaseField
    private String password;

    @DatabaseField
    private String accountName;

    @DatabaseField
    private String accountCode;

    @Override
    public Integer getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setIsLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public boolean isFirstTimeLaunch() {
        return isFirstTimeLaunch;
    }

    public void setIsFirstTimeLaunch(boolean isFirstTimeLaunch) {
        this.isFirstTimeLaunch = isFirstTimeLaunch;
    }

    public boolean isCanPlayVoice() {
        return canPlayVoice;
    }

    public void setCanPlayVoice(boolean canPlayVoice) {
        this.canPlayVoice = canPlayVoice;
    }

    public boolean isCanPushPhoneCall() {
        return canPushPhoneCall;
    }

    public void setCanPushPhoneCall(boolean canPushPhoneCall) {
        this.canPushPhoneCall = canPushPhoneCall;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * True when the given text equals the stored password. With no stored password it is false.
     */
    public boolean isRightPassword(String password) {
        // A null argument gives false as well, since String.equals(null) is false.
        return this.password != null && this.password.equals(password);
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }
}
