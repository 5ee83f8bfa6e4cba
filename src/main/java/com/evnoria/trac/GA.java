/*
 * Carries one ga row between the database code and the screens. Every column except the id is held
 * as a String, and each setter stores its argument as given, with no checks.
 */
package com.evnoria.trac;

/**
 * One row of the ga table: a general anaesthetic given during the encounter whose id is parent.
 */
public class GA {
	/**
	 * The row's _id, which is 0 until it is set.
	 */
	private long id;
	/**
	 * The encounter's _id in text form, matching the text parent column. Only a setter is shown
	 * for it.
	 */
	private String parent;
	private String specialty;
	private String procedure;
	private String priority;
	/**
	 * The grade as stored, such as "2". The record card shows it with an "ASA-" prefix.
	 */
	private String asa;
	private String airway;
	private String supervision;
	private String supervisor;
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

	public String getSpecialty() {
		return specialty;
	}

	public void setSpecialty(String specialty) {
		this.specialty = specialty;
	}

	public String getProcedure() {
		return procedure;
	}

	public void setProcedure(String procedure) {
		this.procedure = procedure;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getASA() {
		return asa;
	}

	public void setASA(String asa) {
		this.asa = asa;
	}

	public String getAirway() {
		return airway;
	}

	public void setAirway(String airway) {
		this.airway = airway;
	}

	public String getSupervision() {
		return supervision;
	}

	public void setSupervision(String supervision) {
		this.supervision = supervision;
	}

	public String getSupervisor() {
		return supervisor;
	}

	public void setSupervisor(String supervisor) {
		this.supervisor = supervisor;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}
}
