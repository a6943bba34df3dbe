/*
 * Declares an empty public holder type with no fields or methods.
 */
package com.dorbevo.app.ui.adapters;

public class TagsViewHolder {
}
