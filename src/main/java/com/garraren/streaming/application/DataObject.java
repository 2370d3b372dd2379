/*
 * Abstract marker base that makes subclasses Serializable; the private serialVersionUID fixes only
 * this class's own version.
 */
package com.garraren.streaming.application;

import java.io.Serializable;

/**
 * Base of the state objects that MainApplication writes to disk with Java serialization.
 */
public abstract class DataObject implements Serializable {

	private static final long serialVersionUID = 1L;

}
