/*
 * Declares a model type with no fields or behaviour.
 */
package com.dorbevo.app.models;

public class Data {
}
