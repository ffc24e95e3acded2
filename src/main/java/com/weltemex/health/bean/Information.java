/*
 * Serializable holder of four public string fields; the three-argument constructor sets weidu,
 * dulian1 and dw, leaving bfb null.
 */
package com.weltemex.health.bean;

import java.io.Serializable;

public class Information implements Serializable {
	public Information(String weidu, String dulian1, String dw) {
		super();
		this.weidu = weidu;
		this.dulian1 = dulian1;
		this.dw = dw;
	}

	public Information() {
		super();
	}

	public String weidu;
	public String dulian1;
	public String dw;
	public String bfb;
}
