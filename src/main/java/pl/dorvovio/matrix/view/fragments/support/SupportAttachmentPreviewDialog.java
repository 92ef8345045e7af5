/*
 * Shows a single attachment full size: its image file is loaded with Glide into a zoomable view,
 * and its comment is shown as selectable text with links. The attachment comes from the
 * constructor, or from the arguments in onCreate after the system recreates the fragment, and
 * onCreateView inflates the layout and binds it through inflateControls. Tablets get a floating
 * dialog that closes with an OK button, and phones get a style without a title bar that closes
 * with a back button.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cyravia.m42mobile.R;

import java.io.File;

import pl.dorvovio.matrix.model.supportArea.realmModel.Attachment;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.gestureImageView.GestureImageView;

/**
 * The attachment is also kept in the arguments, so the dialog that the system recreates through
 * the no-arg constructor shows it again.
 */
@SuppressLint("ValidFragment")
public class SupportAttachmentPreviewDialog extends DialogFragment {

	private View view = null;
	private GestureImageView attachmentImage = null;
	private TextView attachmentComment = null;
	private TextView okButton = null;

	private View backButton = null;

	private TextView title = null;

	private Attachment attachment = null;

	public SupportAttachmentPreviewDialog() {
	}

	public SupportAttachmentPreviewDialog(final Attachment attachmentArg) {
		this.attachment = attachmentArg;
		Bundle args = new Bundle();
		args.putSerializable("attachment", attachmentArg);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the one-argument constructor sets the field directly; the no-argument path has to
		// read it back from the arguments.
		if (attachment == null && getArguments() != null) {
			attachment = (Attachment) getArguments().getSerializable("attachment");
		}
		// The tablet check also decides which close control inflateControls wires up, so both
		// calls need to give the same answer.
		if (Tools.isTablet(getActivity())) {
			setShowsDialog(true);
			setStyle(STYLE_NO_TITLE, R.style.M42_DialogFragment);
		} else {
			setStyle(STYLE_NORMAL, R.style.M42_DialogFragment_NoTitleBar);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// requestFeature has to run before any content is added to the window, so it is called
		// here before the layout is inflated.
		getDialog().getWindow().requestFeature(
				Window.FEATURE_NO_TITLE);

		getDialog().getWindow().getAttributes().windowAnimations = R.style.M42_DialogFragment_animation;

		this.view = inflater.inflate(R.layout.support_attachment_preview_dialog, container, false);
		this.inflateControls();
		return view;
	}

	private void inflateControls() {

		// Only the phone layout has the back-button title, so on tablets title stays null.
		if (Tools.isTablet(getActivity()) == false) {
			this.title = (TextView) view.findViewById(R.id.back_button_text);
			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
					"Roboto-Medium.ttf");
			title.setTypeface(tf);
		}

		this.attachmentImage = (GestureImageView) view.findViewById(R.id.attachment_image);
		attachmentImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// When the file is missing, the image view is simply left empty. A null file path would
		// make the File constructor throw.
		File imageFile = new File(attachment.getFilePath());

		if (imageFile.exists()) {
			Glide.with(getActivity())
					.load(imageFile)
					.into((attachmentImage)
					);
		}

		this.attachmentComment = (TextView) view.findViewById(R.id.attachment_comment);

		// An empty comment hides the text view entirely, and a null comment would throw here.
		if (attachment.getComment().isEmpty() == false) {
			attachmentComment.setMovementMethod(new ScrollingMovementMethod());
			// This call replaces the ScrollingMovementMethod set on the line above, so link
			// handling is the one that stays in effect.
			attachmentComment.setMovementMethod(LinkMovementMethod.getInstance());
			attachmentComment.setTextIsSelectable(true);
			attachmentComment.setAutoLinkMask(0x01);
			attachmentComment.setText(attachment.getComment());
			attachmentComment.setLinkTextColor(Tools.getThemeColor(getActivity(), 100));
		} else {
			attachmentComment.setVisibility(View.GONE);
		}

		if (Tools.isTablet(getActivity())) {
			this.okButton = (TextView) view.findViewById(R.id.positive);
			okButton.setTextColor(Tools.getThemeColor(getActivity(), 100));
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SupportAttachmentPreviewDialog.this.dismiss();
				}
			});
		} else {
			this.backButton = view.findViewById(R.id.back_button);
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					SupportAttachmentPreviewDialog.this.dismiss();
				}
			});
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retval = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			dismiss();
			break;

		default:
			retval = super.onOptionsItemSelected(item);
			break;
		}

		return retval;
	}

	public void show(FragmentManager manager, String tag) {
		// The dialog is shown only when no fragment already holds the tag, so repeated calls do
		// not stack copies.
		if (manager.findFragmentByTag(tag) == null) {
			super.show(manager, tag);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Both image references are cleared so the view lets go of the loaded bitmap; this relies
		// on onCreateView having set attachmentImage.
		attachmentImage.setImageBitmap(null);
		attachmentImage.setImageDrawable(null);
	}
}
