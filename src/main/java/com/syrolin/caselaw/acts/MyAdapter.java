/*
 * Binds a list of search hits to result cards in a RecyclerView. For each row, onBindViewHolder
 * picks a card title through a fallback chain and shortens the tribunal to a code through
 * courtmap. It also colours the annotation and bookmark chips by matching the hit's citation
 * against the static lists AnnotationList.annotations and BookmarkList.bookmarks. That chip colour
 * then serves as state: the click handlers in MyViewHolder read it to decide between add and
 * delete, and pass the adapter position to the CustomItemClickListener, which makes the change.
 * Row taps go to the same listener's onItemClick.
 */
package com.syrolin.caselaw.acts;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.design.chip.Chip;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;
    CustomItemClickListener clickListener;
    Context context;
    /**
     * Kept by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * changes made to the caller's list show up once the adapter is notified.
     */
    private List<Hit> hitListObject;
    private Hits hitTotal;
    private List<Annotation> annotationsListObject;
    private RecyclerView mRecyclerView;
    /**
     * Held only for getTotal and setTotal; getItemCount ignores it and counts hitListObject
     * instead.
     */
    private int total;
    /**
     * Maps tribunal strings, exactly as they arrive, to the short code shown on the court chip.
     * Keys are case-sensitive, so upper-case and mixed-case spellings of the same court are listed
     * separately. Putting a key again only overwrites it with the same code.
     */
    private Map<String, String> courtmap = new HashMap<>();

    public MyAdapter(Context context, List<Hit> hits, CustomItemClickListener customItemClickListener) {
        this.context = context;
        hitListObject = hits;
        clickListener = customItemClickListener;
        courtmap.put("Supreme Court", "SC");
        courtmap.put("SUPREME COURT", "SC");
        courtmap.put("MumbaiHC", "BHC");
        courtmap.put("DelhiHC", "DHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY", "BHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY", "BHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY", "BHC");
        // Each bench of the Bombay court is its own key, and every one of them maps to BHC.
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY NAGPUR BENCH", "BHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY AURANGABAD BENCH", "BHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY PANAJI BENCH", "BHC");
        // Tribunals that already arrive as codes map to themselves, so they still pass the lookup
        // in onBindViewHolder.
        courtmap.put("ATFP", "ATFP");
        courtmap.put("BIFR", "BIFR");
        courtmap.put("CAT", "CAT");
        courtmap.put("MAT", "MAT");
        courtmap.put("CESTAT", "CESTAT");
        courtmap.put("DRT", "DRT");
        courtmap.put("DRAT", "DRAT");
        courtmap.put("ITAT", "ITAT");
        courtmap.put("IPAB", "IPAB");
        courtmap.put("NCLAT", "NCLAT");
        courtmap.put("NCDRC", "NCDRC");
        courtmap.put("MCDRC", "MCDRC");
        courtmap.put("RCT", "RCT");
        courtmap.put("SAT", "SAT");
        courtmap.put("MHRERA", "MHRERA");
        courtmap.put("MSCA", "MSCA");
        courtmap.put("MACT", "MACT");
        courtmap.put("MILC", "MILC");
        courtmap.put("MST", "MST");
    }

    @Override
    public int getItemCount() {
        return hitListObject.size();
    }

    @Override
    public long getItemId(int position) {
        // Defers to RecyclerView.Adapter, whose default returns NO_ID.
        return super.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is reported as its own view type, and that value reaches
        // onCreateViewHolder as viewType. Both branches there build the same card, so the choice
        // has no effect on the layout.
        return position;
    }

    public int getTotal() {
        return total;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Hit hitObject = hitListObject.get(position);
        /* This change the background of RecyclerView to Default*/
        holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.citationFeildFromJson.setText(hitObject.getSource().getCitation());
          /* This Block is for checking if the balove current item is present in the DataBase (means added as annotation or not)*/
        if (AnnotationList.annotations != null) {
            if (AnnotationList.annotations.size() > 0) {
                // The loop sets list_odd for each non-matching entry and stops at the first match
                // with primary. The end result is primary if any citation matches after trimming,
                // and list_odd otherwise. Example: annotations with citations A, B, C and a hit
                // citation B give list_odd, then primary, then break.
                for (int i = 0; i < AnnotationList.annotations.size(); i++) {
                    // Both the hit's citation and each annotation's citation must be non-null,
                    // since both are trimmed before comparing.
                    if (hitObject.getSource().getCitation().trim().equals(AnnotationList.annotations.get(i).getCitation().trim())) {
                        holder.annotationChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        holder.annotationChip.setChipBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.primary)));
                        break;
                    } else {
                        holder.annotationChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        holder.annotationChip.setChipBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.list_odd)));
                    }
                }
            } else {
                // An empty list means nothing can match, so the chip shows the off colour.
                holder.annotationChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                holder.annotationChip.setChipBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.list_odd)));
            }
        }

        /* This Block is for checking if the below current item is present in the Bookmark DataBase (means added as Bookmark or not) */
        if (BookmarkList.bookmarks != null) {
            if (BookmarkList.bookmarks.size() > 0) {
                // Same scheme as the annotation chip, except that bookmarks are plain citation
                // strings, compared after trimming both sides.
                for (int i = 0; i < BookmarkList.bookmarks.size(); i++) {
                    if (hitObject.getSource().getCitation().trim().equals(BookmarkList.bookmarks.get(i).trim())) {
                        holder.bookmarkChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        holder.bookmarkChip.setChipBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.primary)));
                        break;
                    } else {
                        holder.bookmarkChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        holder.bookmarkChip.setChipBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.list_odd)));
                    }
                }
            } else {
                holder.bookmarkChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                holder.bookmarkChip.setChipBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.list_odd)));
            }
        }

        //To check whether the Head Notes is null or not
        if (hitObject.getSource().getHeadNoteKeywords() != null) {
            //To check the Headnote is empty or not
            if (hitObject.getSource().getHeadNoteKeywords().trim().length() > 3) {
                // The title is the first of headnote keywords, headline and act_statue_name whose
                // trimmed text is longer than three characters. Failing all three, it is the case
                // number, used without any check. Example: keywords "  NA " trim to 2 characters
                // and are skipped, a null headline is skipped, and an act name "Companies Act" has
                // 13 characters and is shown.
                holder.caseNoFeildFromJson.setText(hitObject.getSource().getHeadNoteKeywords());
            } else {
                //if the headnote keywords is not there
                //Check if the Headline is null or not
                if (hitObject.getSource().getHeadline() != null) {
                    //To Check The Headline is empty or not
                    if (hitObject.getSource().getHeadline().trim().length() > 3) {
                        // Reached only when the keywords are too short; the untrimmed headline is
                        // what gets displayed.
                        holder.caseNoFeildFromJson.setText(hitObject.getSource().getHeadline());
                    } else {
                        //If The HeadLine is not there Again Check if act_statue name is there or not
                        if (hitObject.getSource().getAct_statue_name() != null) {
                            if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                            } else {
                                //If there is no Head note, neither act_statue_name and HeadLine then finally add the Case conerned to it
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                            }

                        } else {
                            //If The act_statue_name is not there then instead set the caseno in case name fields
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                        }
                    }
                } else {
                    //If The HeadLine is null then check for act_statue name on same lines
                    if (hitObject.getSource().getAct_statue_name() != null) {
                        if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                        } else {
                            //If act_statue_name is empty then add case no
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                        }
                    } else {
                        //if act_statue_name is null also, then directly add case no to headnotes field
                        holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                    }

                }
            }

        } else
        //If Head note is null ,then check headline and add to Case No.
        {
            // Repeats the headline, act name and case number tail of the chain for hits whose
            // keywords are null.
            if (hitObject.getSource().getHeadline() != null) {
                //To Check The Headline is empty or not
                if (hitObject.getSource().getHeadline().trim().length() > 3) {
                    holder.caseNoFeildFromJson.setText(hitObject.getSource().getHeadline());
                } else {
                    //If The HeadLine is not there Again Check if act_statue name is there or not
                    if (hitObject.getSource().getAct_statue_name() != null) {
                        if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                        } else {
                            //If there is no Head note, neither act_statue_name and HeadLine then finally add the Case conerned to it
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                        }

                    } else {
                        //If The act_statue_name is also not there then instead set the caseno in case name fields
                        holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                    }
                }
            }
            //If head note and headline both are null then is there any act_statue name?
            else if (hitObject.getSource().getAct_statue_name() != null) {
                if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                    holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                } else {
                    //If act_statue_name is empty then add case no
                    holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                }
            } else {
                // The case number is the last resort and is set even when it is null or empty.
                holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
            }
        }

        // The lookup is exact. An unknown or null tribunal gives an empty chip.
        if (courtmap.get(hitObject.getSource().getTribunal()) != null) {

            holder.courtChip.setChipText(courtmap.get(hitObject.getSource().getTribunal()));

        } else {
            // Clearing is needed because a reused holder would otherwise keep the previous row's
            // court code.
            holder.courtChip.setText("");
        }

        // TextView only runs a marquee while it is selected, so both fields are marked selected on
        // each bind.
        holder.citationFeildFromJson.setSelected(true);
        holder.caseNoFeildFromJson.setSelected(true);

        /*This is the block of code where we check the current item( User Action on it) and pass to the
        callback interface */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than taken from the bind-time
                // argument, so it stays correct if rows moved since binding. It can be NO_POSITION
                // (-1) while the row is being removed.
                clickListener.onItemClick(holder.getAdapterPosition());

            }
        });

    }

    /* This creates the ViewHolder which holds reference to the Card View Inside the RecyclerView */
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        MyViewHolder vh;
        if (viewType == VIEW_TYPE_ITEM) {

            // attachToRoot is false because RecyclerView adds the view itself; parent still
            // supplies the layout params.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.results_card_view, parent, false);

            vh = new MyViewHolder(v);
        } else {
            // Same layout and holder as the item branch, so this method only ever returns
            // MyViewHolder.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.results_card_view, parent, false);

            vh = new MyViewHolder(v);
        }
        return vh;

    }

    /**
     * Holders read this field on every click, so rows that are already bound pick up the
     * replacement listener.
     */
    public void setClickListener(CustomItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setTotal(int total) {
        this.total = total;
    }


    /**
     * Holds a progress bar looked up as progressBar1; onCreateViewHolder does not create this
     * holder.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    /**
     * Non-static so its click handlers can read the adapter's context and clickListener fields.
     * The chip listeners are attached once, when the holder is created, not on every bind.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView citationFeildFromJson;
        public TextView caseNoFeildFromJson;

        Chip annotationChip;
        Chip bookmarkChip;
        Chip courtChip;

        public TextView dateFeildFromJson;

        public MyViewHolder(View view) {
            super(view);
            // The view ids and field names do not line up: tv_price holds the citation and tv_name
            // holds the title.
            citationFeildFromJson = (TextView) view.findViewById(R.id.tv_price);
            caseNoFeildFromJson = (TextView) view.findViewById(R.id.tv_name);
            courtChip = view.findViewById(R.id.tv_court);
            annotationChip = view.findViewById(R.id.annotationChip);
            bookmarkChip = view.findViewById(R.id.bookmarkChip);
            dateFeildFromJson = view.findViewById(R.id.tv_date);

            // The court chip style is fixed per holder: a white fill with a primary outline of
            // stroke width 1.0. Only its text changes from row to row.
            courtChip.setChipBackgroundColor(ColorStateList.valueOf(view.getResources().getColor(R.color.white)));
            courtChip.setChipStrokeColor(ColorStateList.valueOf(view.getResources().getColor(R.color.primary)));
            courtChip.setChipStrokeWidth(1.0f);
            courtChip.setPadding(0, 2, 0, 0);

            bookmarkChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The chip's current background is the only record of bookmark state here.
                    // Primary means bookmarked and triggers a delete; list_odd means not
                    // bookmarked and triggers an add. Anything else, such as a chip never coloured
                    // because the list was null, shows an error toast. The chip is not recoloured
                    // here; onBindViewHolder sets its colour from BookmarkList on the next bind.
                    ColorStateList disableColor = ContextCompat.getColorStateList(context, R.color.defaultColor);
                    ColorStateList enableColor = ContextCompat.getColorStateList(context, R.color.primary);
                    ColorStateList offColor = ContextCompat.getColorStateList(context, R.color.list_odd);
                    ColorStateList bookmarkColor = bookmarkChip.getChipBackgroundColor();

                    if (bookmarkColor.equals(enableColor)) {
                        bookmarkChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        clickListener.deleteBookmarkClick(getAdapterPosition());
                    } else if (bookmarkColor.equals(offColor)) {
                        bookmarkChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);

                        // Free users may add only while the list holds at most 4 entries, which
                        // caps them at 5. With 4 bookmarks the add goes through; with 5 the toast
                        // is shown instead. Any other userType skips this check.
                        if (GridViewHomePage.userType.toLowerCase().trim().equals("free")){
                            if(BookmarkList.bookmarks.size() <= 4){
                                clickListener.addBookmark(getAdapterPosition());
                            }else {
                                // The toast view is inflated from my_toast with no parent, since a
                                // toast's view is not attached to a layout.
                                Toast toast = new Toast(context);
                                View toastView = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
                                TextView textView = toastView.findViewById(R.id.toastTextView);
                                textView.setText("Free Users cannot add more than 5 citations");
                                toast.setView(toastView);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }else {
                          clickListener.addBookmark(getAdapterPosition());
                        }


                    } else {
                        Toast toast = new Toast(context);
                        View toastView = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
                        TextView textView = toastView.findViewById(R.id.toastTextView);
                        textView.setText("Something went wrong");
                        toast.setView(toastView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            });

            annotationChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same colour-as-state rule as the bookmark chip, without a user-type limit:
                    // primary deletes, list_odd adds, and anything else shows the error toast.
                    ColorStateList disableColor = ContextCompat.getColorStateList(context, R.color.defaultColor);
                    ColorStateList enableColor = ContextCompat.getColorStateList(context, R.color.primary);
                    ColorStateList offColor = ContextCompat.getColorStateList(context, R.color.list_odd);
                    ColorStateList annotationColor = annotationChip.getChipBackgroundColor();

                    if (annotationColor.equals(enableColor)) {
                        annotationChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        clickListener.deleteAnnotation(getAdapterPosition());


                    } else if (annotationColor.equals(offColor)) {
                        annotationChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        clickListener.addAnnotation(getAdapterPosition());


                    } else {
                        Toast toast = new Toast(context);
                        View toastView = LayoutInflater.from(context).inflate(R.layout.my_toast, null);
                        TextView textView = toastView.findViewById(R.id.toastTextView);
                        textView.setText("Something went wrong");
                        toast.setView(toastView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();
                    }

                }
            });
        }
    }


}
