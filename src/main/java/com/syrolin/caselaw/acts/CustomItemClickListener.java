package com.syrolin.caselaw.acts;

/**
 * Row actions of the judgement, bookmark and annotation lists; position is the adapter position.
 */
public interface CustomItemClickListener {

    void onItemClick(int position);

    void addBookmark(int position);

    void deleteBookmarkClick(int position);

    void addAnnotation(int position);

    void deleteAnnotation(int position);

    void editAnnotations(int position);
}
