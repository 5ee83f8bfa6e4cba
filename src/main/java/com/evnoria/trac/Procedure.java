package com.evnoria.trac;

/**
 * One row of the procedures table. The group (column category) is "Regional", "Procedure",
 * "Incident" or "Reflection"; incidents and reflections keep their title in procedure.
 */
public class Procedure {
	private long id;
	private String parent;
	private String group;
	private String type;
	private String procedure;
	private String uss;
	private String notes;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getProcedure() {
		return procedure;
	}

	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}

	public String getUSS() {
		return uss;
	}

	public void setUSS(String uss) {
		this.uss = uss;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
