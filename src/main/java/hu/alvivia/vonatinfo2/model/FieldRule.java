package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the data of a field rule item
 */
public final class FieldRule {
	/** Code of the element */
	@SerializedName("ElemKod")
	private String code;
	/** Name of the element */
	@SerializedName("ElemNev")
	private String name;
	/** Data type of the element */
	@SerializedName("ElemTipus")
	private String type;
	/** Error message of the element */
	@SerializedName("Hibauzenet")
	private String errorMessage;
	/** Whether the field is required */
	@SerializedName("Kotelezo")
	private Boolean required;
	/** Base key of the value list */
	@SerializedName("ListaAlapKulcs")
	private String listBaseKey;
	/** Regular expression */
	@SerializedName("RegExp")
	private String regExp;

	/**
	 * Has both setters and getters, so a rule can be built in code as well as parsed from JSON.
	 */
	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getErrorMessage() {
		return errorMessage;
	}

	public final void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * A boxed Boolean, null when Kotelezo is absent. Check for null before unboxing.
	 */
	public final Boolean getRequired() {
		return required;
	}

	public final void setRequired(Boolean required) {
		this.required = required;
	}

	public final String getListBaseKey() {
		return listBaseKey;
	}

	public final void setListBaseKey(String listBaseKey) {
		this.listBaseKey = listBaseKey;
	}

	/**
	 * The pattern is returned exactly as received; this class neither compiles nor checks it.
	 */
	public final String getRegExp() {
		return regExp;
	}

	public final void setRegExp(String regExp) {
		this.regExp = regExp;
	}
}
