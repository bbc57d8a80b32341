/*
 * Holds one process as a plain bean: each field has a getter and a setter and nothing else, so the
 * object keeps whatever values its setters were given. The fields match the keys of one object in
 * the PROCESS ALL array, with pid as the only number.
 */
package com.mimerio.monitoring;

/**
 * One process of a {@link Process.Type#ALL} reading; a row of the process table. All values but
 * the pid are display strings as the server sent them.
 */
public class ProcessInfo {
	private String name;
	private String user;
	/**
	 * A long, because pid arrives as a JSON number; zero until setPid is called.
	 */
	private long pid;
	private String startTime;
	private String state;
	/**
	 * The three memory fields are text, so comparing them compares characters: "900K" sorts after
	 * "1200K".
	 */
	private String memSize;
	private String memRss;
	private String memShare;
	private String cpuTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public long getPid() {
		return pid;
	}

	public void setPid(long pid) {
		this.pid = pid;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getMemSize() {
		return memSize;
	}

	public void setMemSize(String memSize) {
		this.memSize = memSize;
	}

	public String getMemRss() {
		return memRss;
	}

	public void setMemRss(String memRss) {
		this.memRss = memRss;
	}

	public String getMemShare() {
		return memShare;
	}

	public void setMemShare(String memShare) {
		this.memShare = memShare;
	}

	public String getCpuTime() {
		return cpuTime;
	}

	public void setCpuTime(String cpuTime) {
		this.cpuTime = cpuTime;
	}
}
