package com.dorbevo.app.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps an ordered tag list that can be moved step by step to match a filtered list.
 */
public class TagsAdapter {

    private final ArrayList<String> mListOfTags;
    private final LayoutInflater mInflater;

    /**
     * Constructor of TagsAdapter. It takes a list of string tags.
     */
    public TagsAdapter(Context context, ArrayList<String> tags) {
        mInflater = LayoutInflater.from(context);
        // Copies the tags, so later changes to the caller's list do not affect this adapter.
        mListOfTags = new ArrayList<>(tags);
    }

    /**
     * For filtering and showing results that correspond to string param.
     *
     * @param newTagList Filtered list of String objecs.
     */
    public void animateTo(List<String> newTagList) {
        // The order matters: removals first, then additions at the target indices, then moves to
        // fix positions. With duplicates, contains and indexOf act on the first match only.
        applyAndAnimateRemovals(newTagList);
        applyAndAnimateAdditions(newTagList);
        applyAndAnimateMovedItems(newTagList);
    }

    private void applyAndAnimateRemovals(List<String> newTagList) {
        // Iterates backwards so each removal does not shift indices not yet visited.
        for (int i = mListOfTags.size() - 1; i >= 0; i--) {
            final String oModel = mListOfTags.get(i);
            if (!newTagList.contains(oModel)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<String> newList) {
        for (int i = 0, count = newList.size(); i < count; i++) {
            final String oModel = newList.get(i);
            if (!mListOfTags.contains(oModel)) {
                // Inserts at the index from the new list; removals ran first, so that index is in
                // range.
                addItem(i, oModel);
            }
        }
    }

    private void applyAndAnimateMovedItems(List<String> newTagList) {
        // Walks from the end so items already placed at higher indices are not disturbed by later
        // moves.
        for (int toPosition = newTagList.size() - 1; toPosition >= 0; toPosition--) {
            final String oModel = newTagList.get(toPosition);
            final int fromPosition = mListOfTags.indexOf(oModel);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }

    /**
     * Removes string of tags in specified position.
     *
     * @param position String tag's position
     * @return tag
     */
    public String removeItem(int position) {
        return mListOfTags.remove(position);
    }

    /**
     * Add tag to list.
     *
     * @param position position to add
     * @param tag      tag to add
     */
    public void addItem(int position, String tag) {
        mListOfTags.add(position, tag);
    }

    /**
     * Move item from some position to other.
     */
    public void moveItem(int fromPosition, int toPosition) {
        // Remove and then insert; after the removal, toPosition counts positions in the shorter
        // list.
        final String model = mListOfTags.remove(fromPosition);
        mListOfTags.add(toPosition, model);
    }

}
