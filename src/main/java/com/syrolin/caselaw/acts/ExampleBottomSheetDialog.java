package com.syrolin.caselaw.acts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The annotation sheet. Its arguments are "citation", and for an existing annotation "body" and
 * "position". Save reports ADD for a new text, EDIT for a changed one and NOTHING otherwise; Delete
 * reports REMOVE; closing the sheet reports NOTHING.
 */
public class ExampleBottomSheetDialog extends BottomSheetDialogFragment {

    IBottomSheetInterface iBottomSheetInterface;
    String citation, body;
    int position;

    /**
     * Used when the system re-creates the sheet; the callback is then the host activity, if it is
     * one.
     */
    public ExampleBottomSheetDialog() {
    }

    @SuppressLint("ValidFragment")
    public ExampleBottomSheetDialog(IBottomSheetInterface iBottomSheetInterface) {
        this.iBottomSheetInterface = iBottomSheetInterface;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (iBottomSheetInterface == null && context instanceof IBottomSheetInterface)
            iBottomSheetInterface = (IBottomSheetInterface) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.annotation_bottom_sheet, container, false);
        citation = getArguments().getString("citation");
        body = getArguments().getString("body");
        position = getArguments().getInt("position", -1);

        TextView citationTextView = view.findViewById(R.id.sheetCitationTextView);
        final EditText annotationEditText = view.findViewById(R.id.annotationEditText);
        Button saveButton = view.findViewById(R.id.saveAnnotationButton);
        Button deleteButton = view.findViewById(R.id.deleteAnnotationButton);

        citationTextView.setText(citation);
        if (body != null)
            annotationEditText.setText(body);
        else
            deleteButton.setVisibility(View.GONE);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text is not saved.
                String newBody = annotationEditText.getText().toString().trim();
                String action = "NOTHING";
                if (newBody.length() > 0 && !newBody.equals(body))
                    action = body == null ? "ADD" : "EDIT";
                iBottomSheetInterface.updateCitationAndBody(citation, newBody, action, position);
                dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iBottomSheetInterface.updateCitationAndBody(citation, body, "REMOVE", position);
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        iBottomSheetInterface.updateCitationAndBody(citation, body, "NOTHING", position);
    }
}
