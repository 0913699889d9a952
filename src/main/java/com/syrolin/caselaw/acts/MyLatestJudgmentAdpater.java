/*
 * Binds a list of Hit search results to cards that show a citation, a title line, and a chip with
 * either a short date or a court abbreviation. Static flags on GridViewHomePage pick which title
 * rules and which chip content apply. The bookmark and annotation chips are coloured primary when
 * the row's citation is found in the static BookmarkList.bookmarks or AnnotationList.annotations
 * lists, and list_odd when it is not. Their click handlers read that colour back to choose between
 * add and delete calls on the CustomItemClickListener. Item taps are forwarded to the same
 * listener with the holder's current adapter position.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyLatestJudgmentAdpater extends RecyclerView.Adapter<MyLatestJudgmentAdpater.MyViewHolder> {

    String placeholderText = "....";

    private final int VIEW_TYPE_ITEM = 0;
    private final int VIEW_TYPE_LOADING = 1;

    /**
     * Backing list, stored as the reference the constructor receives; getItemCount and
     * onBindViewHolder read from it directly.
     */
    private List<Hit> hitListObject;

    List<String> pendingCitations = new ArrayList<>();

    /**
     * Maps tribunal names, matched exactly and case-sensitively, to the label shown on the court
     * chip in the important, often-cited and landmark modes. A name with no entry gives an empty
     * chip.
     */
    private Map<String, String> courtmap = new HashMap<>();

    /**
     * Inner, non-static holder, so its click listeners can use the adapter's context and
     * itemClickListener.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView citationFeildFromJson, caseNoFeildFromJson, dateFeildFromJson;
        Chip bookmarkChip;
        Chip annotationChip;
        Chip courtChip;

        public MyViewHolder(View view) {
            super(view);
            citationFeildFromJson = view.findViewById(R.id.tv_price);
            caseNoFeildFromJson = view.findViewById(R.id.tv_name);
            courtChip = view.findViewById(R.id.tv_court);

            annotationChip = view.findViewById(R.id.annotationChip);
            bookmarkChip = view.findViewById(R.id.bookmarkChip);

            dateFeildFromJson = view.findViewById(R.id.tv_date);

            // Sets the court chip's white fill and 2-unit primary outline once per holder.
            // onBindViewHolder changes only its text and text style.
            courtChip.setChipBackgroundColor(ColorStateList.valueOf(view.getResources().getColor(R.color.white)));

            courtChip.setChipStrokeColor(ColorStateList.valueOf(view.getResources().getColor(R.color.primary)));
            courtChip.setChipStrokeWidth(2);


            // The chip's current fill colour acts as the bookmark state: primary means bookmarked
            // and leads to a delete, list_odd means not bookmarked and leads to an add. Any other
            // colour shows an error toast. The handler never recolours the chip itself; the colour
            // comes from onBindViewHolder.
            bookmarkChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {



                    ColorStateList selected = ContextCompat.getColorStateList(context,R.color.primary);
                    ColorStateList unSelected = ContextCompat.getColorStateList(context,R.color.list_odd);
                    ColorStateList current = bookmarkChip.getChipBackgroundColor();

                    if (current.equals(selected)){

                        bookmarkChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        itemClickListener.deleteBookmarkClick(getAdapterPosition());

                    }else if (current.equals(unSelected)) {

                        bookmarkChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        // The user type is trimmed and lower-cased before the comparison, so "
                        // Free" also counts as a free user.
                        if (GridViewHomePage.userType.toLowerCase().trim().equals("free")){
                            // Free users may add only while at most 4 bookmarks exist. With 4
                            // existing, the add goes through and makes 5. With 5 existing, the
                            // toast is shown instead.
                            if (BookmarkList.bookmarks.size()<=4){

                                itemClickListener.addBookmark(getAdapterPosition());

                            }else {

                                // The toast uses the custom my_toast layout, so its text is set on
                                // toastTextView rather than through Toast.makeText.
                                Toast toast = new Toast(context);
                                View toastView = LayoutInflater.from(context).inflate(R.layout.my_toast,null);

                                ((TextView) toastView.findViewById(R.id.toastTextView)).setText("Free Users cannot add more than 5 citations");

                                toast.setView(toastView);
                                toast.setDuration(Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }else{

                            itemClickListener.addBookmark(getAdapterPosition());
                        }


                    }else {

                        Toast toast = new Toast(context);
                        View toastView = LayoutInflater.from(context).inflate(R.layout.my_toast,null);

                        ((TextView) toastView.findViewById(R.id.toastTextView)).setText("Something went wrong");

                        toast.setView(toastView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();

                    }
                }
            });

            // Uses the same colour-as-state rule as the bookmark chip, but additions have no count
            // limit.
            annotationChip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ColorStateList selected = ContextCompat.getColorStateList(context,R.color.primary);
                    ColorStateList unSelected = ContextCompat.getColorStateList(context,R.color.list_odd);
                    ColorStateList current = annotationChip.getChipBackgroundColor();

                    if (current.equals(selected)){

                        annotationChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        itemClickListener.deleteAnnotation(getAdapterPosition());

                    }else if (current.equals(unSelected)) {

                        annotationChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);
                        itemClickListener.addAnnotation(getAdapterPosition());

                    }else {

                        Toast toast = new Toast(context);
                        View toastView = LayoutInflater.from(context).inflate(R.layout.my_toast,null);

                        ((TextView) toastView.findViewById(R.id.toastTextView)).setText("Something went wrong");

                        toast.setView(toastView);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.show();

                    }
                }
            });

        }
    }

    private CustomItemClickListener itemClickListener;
    private Context context;
    private RecyclerView mRecyclerView;
    private Hits hitTotal;
    /**
     * Only getTotal and setTotal touch this value. The adapter's own logic never reads it.
     */
    private int total;

    /**
     * The listener passed here can be replaced later through setClickListener.
     */
    public MyLatestJudgmentAdpater(Context context, List<Hit> hitListObject, CustomItemClickListener itemClick) {

        this.context = context;
        this.hitListObject = hitListObject;
        this.itemClickListener = itemClick;
        // Lookups are exact string matches, so each spelling or casing of a court name needs its
        // own key.
        courtmap.put("Supreme Court", "SC");
        courtmap.put("SUPREME COURT", "SC");
        courtmap.put("MumbaiHC", "BHC");
        courtmap.put("DelhiHC", "DHC");

        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY", "BHC");


        // A repeated put with an existing key replaces that key's value, so the map still holds a
        // single entry for it.
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY","BHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY","BHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY NAGPUR BENCH","BHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY AURANGABAD BENCH","BHC");
        courtmap.put("IN THE HIGH COURT OF JUDICATURE AT BOMBAY PANAJI BENCH", "BHC");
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
    public MyLatestJudgmentAdpater.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the position, so only position 0 matches VIEW_TYPE_ITEM. Both
        // branches inflate the same layout and holder, though, so every row looks alike.
        if (viewType == VIEW_TYPE_ITEM) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.results_card_view_latest, parent, false);
            return new MyViewHolder(view);
        } else{
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.results_card_view_latest, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
            Hit hitObject = hitListObject.get(position);

            // Holders are recycled, so the background is reset to white on every bind.
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));

            holder.citationFeildFromJson.setText(hitObject.getSource().getCitation());


            // Scans the bookmarks, comparing trimmed citations. Each non-matching entry sets
            // list_odd, and a match sets primary and stops the scan, so the chip ends primary only
            // when some entry matches. If the list is null, the chip keeps the colour from its
            // previous binding.
            if (BookmarkList.bookmarks != null) {
                if (BookmarkList.bookmarks.size() > 0) {

                    for (int i=0;i<BookmarkList.bookmarks.size();i++){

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


            // Same scan for annotations, matched against each annotation's citation. A null list
            // likewise leaves the recycled chip colour as it was.
            if (AnnotationList.annotations != null) {

                if (AnnotationList.annotations.size() > 0) {

                    for (int i=0;i<AnnotationList.annotations.size();i++){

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

                    holder.annotationChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected);

                    holder.annotationChip.setChipBackgroundColor(ColorStateList.valueOf(context.getResources().getColor(R.color.list_odd)));

                }

            }




            // In the latest-judgement mode, the title falls back in this order: headline, then
            // headnote keywords, then act name if its trimmed length is over 3, then case number.
            // An empty string counts as absent. For example, headline "", keywords null and act
            // name "IPC" (length 3) end up showing the case number.
            if (GridViewHomePage.cameThroughLatestJudgement) {

                if (hitObject.getSource().getHeadline() != null) {

                    if (!hitObject.getSource().getHeadline().equals("")) {
                        holder.caseNoFeildFromJson.setText(hitObject.getSource().getHeadline());
                    } else {

                        if (hitObject.getSource().getHeadNoteKeywords() != null) {
                            if (!hitObject.getSource().getHeadNoteKeywords().equals("")) {
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getHeadNoteKeywords());
                            } else {
                                if (hitObject.getSource().getAct_statue_name() != null) {
                                    if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                                        holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                                    } else {
                                        holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                                    }
                                } else {
                                    holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                                }
                            }
                        } else {
                            if (hitObject.getSource().getAct_statue_name() != null) {
                                if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                                    holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                                } else {
                                    holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                                }
                            } else {
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                            }
                        }
                    }
                } else {

                    if (hitObject.getSource().getHeadNoteKeywords() != null) {
                        if (!hitObject.getSource().getHeadNoteKeywords().equals("")) {
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getHeadNoteKeywords());
                        } else {
                            if (hitObject.getSource().getAct_statue_name() != null) {
                                if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                                    holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                                } else {
                                    holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                                }
                            } else {
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                            }
                        }
                    } else {
                        if (hitObject.getSource().getAct_statue_name() != null) {
                            if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                            } else {
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                            }
                        } else {
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                        }
                    }
                }

                // The chip shows a shortened date. For "12th March 2019", splitting on whitespace
                // gives ["12th", "March", "2019"]. Dropping the last two characters of the first
                // part gives "12", and the first three of the second part give "Mar", so the chip
                // reads "12 Mar".
                if (hitObject.getSource().getDate() != null) {

                    // A non-null date whose trimmed length is 5 or less leaves the chip text from
                    // the previous binding unchanged.
                    if (hitObject.getSource().getDate().trim().length() > 5) {

                        try {
                            String[] split = hitObject.getSource().getDate().trim().split("\\s+");
                            split[0] = split[0].substring(0, split[0].length() - 2);
                            split[1] = split[1].substring(0, 3);
                            holder.courtChip.setChipText(split[0] + " " + split[1]);

                            holder.courtChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected_Black);


                        } catch (Exception e) {
                            e.printStackTrace();

                            holder.courtChip.setChipText("");

                        }
                    }
                } else {

                    holder.courtChip.setChipText("");

                }

            } else if (GridViewHomePage.cameThroughImportantJudgement || GridViewHomePage.cameThroughOftenCitedJudgement ||
                    GridViewHomePage.cameThroughLandmarkJudgement) {

                // The other list modes use the same fallback chain but skip the headline, and the
                // chip shows the tribunal's courtmap abbreviation instead of a date.
                if (hitObject.getSource().getHeadNoteKeywords() != null) {
                    if (!hitObject.getSource().getHeadNoteKeywords().equals("")) {
                        holder.caseNoFeildFromJson.setText(hitObject.getSource().getHeadNoteKeywords());
                    } else {
                        if (hitObject.getSource().getAct_statue_name() != null) {
                            if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                            } else {
                                holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                            }
                        } else {
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                        }
                    }
                } else {
                    if (hitObject.getSource().getAct_statue_name() != null) {
                        if (hitObject.getSource().getAct_statue_name().trim().length() > 3) {
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getAct_statue_name());
                        } else {
                            holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                        }
                    } else {
                        holder.caseNoFeildFromJson.setText(hitObject.getSource().getCaseNo());
                    }
                }

                if (courtmap.get(hitObject.getSource().getTribunal()) != null) {

                    holder.courtChip.setChipText(courtmap.get(hitObject.getSource().getTribunal()));

                    holder.courtChip.setTextAppearanceResource(R.style.ChipTextStyle_Selected_Black);

                } else {

                    holder.courtChip.setChipText("");

                }

            } else {
                // When no mode flag is set, a toast appears for each row bound, and the title and
                // chip keep whatever they showed before.
                Toast toast = new Toast(context);
                View toastView = LayoutInflater.from(context).inflate(R.layout.my_toast,null);

                ((TextView) toastView.findViewById(R.id.toastTextView)).setText("Couldn't fetch more judgements. Please try again");

                toast.setView(toastView);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
            // Selecting the text views lets marquee ellipsizing, if the layout uses it, scroll
            // long citations and titles.
            holder.citationFeildFromJson.setSelected(true);
            holder.caseNoFeildFromJson.setSelected(true);

        // Reads the position at click time instead of using the bound position, so the reported
        // position still follows the row after items move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return hitListObject.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the position itself, so each row gets its own view type.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Defers to the base adapter, which gives RecyclerView.NO_ID unless stable ids are set up.
        return super.getItemId(position);
    }

    public void setClickListener(CustomItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        }
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
