/*
 * Stateless serializable class whose only shared content is one file-name constant.
 */
package com.garvaza.yihao.model;

import java.io.Serializable;

public class Model implements Serializable {

	private static final long serialVersionUID = -7047819667459695249L;

	public static final String ADDRESSMODEL_DATA = "addressmodel.xml";

}
