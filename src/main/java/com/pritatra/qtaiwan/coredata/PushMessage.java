/*
 * ORMLite entity for a received push notification, stored in the PushMessage table and read back
 * by OrmModel.getPushMessages, which filters on languageType.
 */
package com.pritatra.qtaiwan.coredata;

import com.pritatra.qtaiwan.common.GSNull;
import com.pritatra.qtaiwan.common.StringHelper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "PushMessage")
public class PushMessage extends GSManagedObject {

    @DatabaseField(generatedId = true)
    Integer id;

    @DatabaseField
    private String uuid; // 唯一ID

    /**
     * Stored as text in yyyy/MM/dd HH:mm:ss form rather than as a numeric timestamp.
     */
    @DatabaseField(dataType = DataType.DATE_STRING, format = "yyyy/MM/dd HH:mm:ss")
    private Date createTime;//创建时间

    @DatabaseField
    private Integer languageType;
    
    @DatabaseField
    private String title;
    
    @DatabaseField
    private String message;
    
    @DatabaseField
    private String description;
    
    @DatabaseField
    private String imageUrl;
    
    @Override
    public Integer getId() {
		return id;
	}

    public String getTitle() {
    	// The title, message and description getters return an empty string in place of any value
    	// that GSNull.isEmpty rejects.
    	if (!GSNull.isEmpty(title)) {
    		return title;
		}
		else {
			return "";
		}
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
    	if (!GSNull.isEmpty(message)) {
    		return this.message;
		}
		else {
			return "";
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getDescription() {
		if (!GSNull.isEmpty(description)) {
			return this.description;
		}
		else {
			return "";
		}
		
	}

	public String getImageUrl() {
		if (!GSNull.isEmpty(imageUrl)) {
			// The column holds the StringHelper.UTF8Encode form, which is decoded on every read.
			return StringHelper.UTF8Decode(this.imageUrl);
		}
		else {
			return "";
		}
	}

	public void setImageUrl(String url) {
		// An empty or null url leaves the previous value in place instead of clearing it.
		if (!GSNull.isEmpty(url)) {
			imageUrl = StringHelper.UTF8Encode(url);
		}	
		
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getLanguageType() {
		return languageType;
	}

	public void setLanguageType(Integer languageType) {
		this.languageType = languageType;
	}
}
