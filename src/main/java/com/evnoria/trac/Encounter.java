package com.evnoria.trac;

/**
 * One row of the encounters table: a patient seen on one occasion. The ga and procedures rows of
 * the encounter point back to its id through their parent column.
 */
public class Encounter {
	private long id;
	private String unix;
	private String startDate;
	private String startTime;
	private String endTime;
	private String location;
	private String mrn;
	private String dob;
	private String age;
	private String sex;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setUnix(String unix) {
		this.unix = unix;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getMRN() {
		return mrn;
	}

	public void setMRN(String mrn) {
		this.mrn = mrn;
	}

	public String getDOB() {
		return dob;
	}

	public void setDOB(String dob) {
		this.dob = dob;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
