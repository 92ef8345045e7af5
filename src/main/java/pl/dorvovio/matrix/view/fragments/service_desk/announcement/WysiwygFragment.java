/*
 * Hosts a rich-text HTML editor inside a parent fragment and returns the edited HTML through an
 * OnResult callback. onViewCreated wires everything: it finds the toolbar buttons, the editor and
 * a plain-text source view, and connects them to the Done and back controls found in the parent
 * fragment's view. The editor and the source view are kept in step through listeners, and
 * htmlSource holds the latest markup. Done reads the source view's text, hands it to the listener
 * and then closes the fragment by popping the parent's child back stack. A code button swaps
 * between formatted editing and raw source editing.
 */
package pl.dorvovio.matrix.view.fragments.service_desk.announcement;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyravia.m42mobile.R;
import com.cyravia.mcm.controls.matierialdialogs.MaterialDialog;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;

import java.util.List;

import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.view.controls.HorizontalExScrollView;
import pl.dorvovio.matrix.view.controls.RichEditor;

/**
 * Lint is silenced because the fragment takes its data through a non-default constructor rather
 * than through arguments.
 */
@SuppressLint("ValidFragment")
public class WysiwygFragment extends Fragment {

    /**
     * Back control taken from the parent fragment's view. backAction also uses it as the anchor
     * for hiding the keyboard.
     */
    private LinearLayout back = null;
    /**
     * Toolbar buttons, all assigned in onViewCreated. The decoration listener highlights the
     * formatting buttons through these fields, and toggleButtons hides or shows all of them.
     */
    private ImageView actionUndo,
            actionRedo,
            actionBold,
            actionItalic,
            actionSubscript,
            actionSuperscript,
            actionStrikethrough,
            actionUnderline,
            actionH1,
            actionH2,
            actionH3,
            actionH4,
            actionH5,
            actionH6,
            actionIndent,
            actionOutdent,
            actionAlignLeft,
            actionAlignCenter,
            actionAlignRight,
            actionInsertImage,
            actionInsertLnk;
    private RichEditor mEditor;
    /**
     * Raw HTML source view. It mirrors the editor's text, and its content is what Done hands back.
     */
    private MaterialAutoCompleteTextView mPreview;
    private RelativeLayout relativeLayout_toolbar;
    /**
     * Done button, which lives in the parent fragment's layout rather than in this fragment's own
     * layout.
     */
    private View done;
    /**
     * Latest HTML. It starts as the constructor value and is overwritten on every text change and
     * decoration change, then loaded into both views at the end of onViewCreated.
     */
    private String htmlSource;
    /**
     * Receives the final HTML when Done is tapped. It can be replaced later through
     * setResultListener.
     */
    private OnResult resultListener;
    /**
     * Scroll container around the editor. backAction collapses its height to 0 before leaving.
     */
    private ScrollView editorScroll;
    /**
     * Arrows that scroll the toolbar strip. Their enabled state follows the strip's edge
     * callbacks.
     */
    private View leftArrow;
    private View rightArrow;
    /**
     * Horizontally scrolling toolbar strip that reports when it reaches either edge.
     */
    private HorizontalExScrollView richScroll;

    /**
     * Only stores the inputs. No views exist yet, so all view wiring waits for onViewCreated.
     */
    public WysiwygFragment(String htmlSource, OnResult onResult) {
        this.htmlSource = htmlSource;
        this.resultListener = onResult;
    }

    /**
     * Only inflates the layout. Every lookup and listener is set up in onViewCreated, once the
     * view exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wysiwyg_layout, container, false);
    }

    /**
     * Requires a parent fragment whose view contains done_button and back; otherwise the lookups
     * below fail. Listeners are attached before the initial HTML is loaded at the end, so that
     * load goes through the fully wired editor.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Done and back are looked up in the parent's view, but every other control is looked up
        // in this fragment's own view.
        View parent = getParentFragment().getView();
        relativeLayout_toolbar = (RelativeLayout) view.findViewById(R.id.relative_layout_toolbar);
        relativeLayout_toolbar.setBackgroundColor(Tools.getThemeColor(getContext(), 50));
        done = parent.findViewById(R.id.done_button);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes from the source view rather than the editor. It holds the
                // editor's latest text, or the user's own edits if they changed the raw source.
                resultListener.onResult(mPreview.getText().toString());
                backAction();
            }
        });
        back = (LinearLayout) parent.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        editorScroll = (ScrollView) view.findViewById(R.id.editor_scroll);
        leftArrow = view.findViewById(R.id.left_arrow);
        rightArrow = view.findViewById(R.id.right_arrow);
        richScroll = (HorizontalExScrollView) view.findViewById(R.id.edit_tools);
        // The arrow enabled states track the scroll position. At the left edge only the right
        // arrow works, at the right edge only the left one, and anywhere between both work.
        richScroll.setEdgeListener(new HorizontalExScrollView.EdgeListener() {
            @Override
            public void onLeftEdge() {
                leftArrow.setEnabled(false);
                rightArrow.setEnabled(true);
            }

            @Override
            public void onRightEdge() {
                leftArrow.setEnabled(true);
                rightArrow.setEnabled(false);
            }

            @Override
            public void onFlow() {
                leftArrow.setEnabled(true);
                rightArrow.setEnabled(true);
            }
        });
        leftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap moves the strip 100 pixels, to the left here and to the right in the
                // other arrow.
                richScroll.scrollBy(-100, 0);
            }
        });
        rightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                richScroll.scrollBy(100, 0);
            }
        });
        // Scroll to the far end and back so the edge listener sets the arrow states
        richScroll.post(new Runnable() {
            // Posting defers this until the view is further along in its setup on the UI thread,
            // so that the strip can actually scroll and fire its edge callbacks.
            @Override
            public void run() {
                richScroll.scrollTo(2000, 0);
                richScroll.scrollTo(0, 0);
            }
        });

        mEditor = (RichEditor) view.findViewById(android.support.design.R.id.content);
        mPreview = (MaterialAutoCompleteTextView) view.findViewById(com.cyravia.mcm.R.id.preview);
        mEditor.setPlaceholder("Insert text here...");
        mEditor.setEditorHeight(96);
        // Every text change copies the editor's HTML into the source view and into htmlSource, so
        // Done always sees the current markup.
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                mPreview.setText(text);
                htmlSource = text;
            }
        });

        // Called when the editor reports an error. The dialog uses the text asking the user to
        // select text before adding a link.
        mEditor.setOnErrorListener(new RichEditor.OnErrorListener() {
            @Override
            public void onError() {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.product_custom_form_error)
                        .content(R.string.please_select_text_to_add_link)
                        .positiveText(R.string.ok)
                        .icon(R.drawable.ic_warning_amber_24dp)
                        .show();
            }
        });

        // Rebuilds the toolbar highlights on each caret or format change. clearSelection first
        // removes every highlight, then each active type in the list marks its button. For
        // example, types [BOLD, H2] leave only actionBold and actionH2 shaded. Types with no case
        // here are ignored. This uses the action fields assigned further down, so it must not fire
        // before those lookups have run.
        mEditor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
            @Override
            public void onStateChangeListener(String text, List<RichEditor.Type> types) {
                // The current HTML is re-read from the editor so htmlSource stays current even
                // when only formatting changed.
                htmlSource = mEditor.getHtml();
                clearSelection();
                for (RichEditor.Type type : types) {
                    switch (type) {
                        case BOLD:
                            actionBold.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case ITALIC:
                            actionItalic.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case SUBSCRIPT:
                            actionSubscript.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case SUPERSCRIPT:
                            actionSuperscript.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case STRIKETHROUGH:
                            actionStrikethrough.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case UNDERLINE:
                            actionUnderline.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case H1:
                            actionH1.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case H2:
                            actionH2.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case H3:
                            actionH3.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case H4:
                            actionH4.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case H5:
                            actionH5.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case H6:
                            actionH6.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case JUSTIFYCENTER:
                            actionAlignCenter.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case JUSTIFYLEFT:
                            actionAlignLeft.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                        case JUSTIFYRIGHT:
                            actionAlignRight.setBackgroundColor(getResources().getColor(R.color.m42_dark_grey_50));
                            break;
                    }
                }
            }
        });

        // Undo and redo only call into the editor. Like indent and outdent, they get no highlight
        // state in the decoration listener.
        actionUndo = (ImageView) view.findViewById(R.id.action_undo);
        actionUndo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.undo();
            }
        });

        actionRedo = (ImageView) view.findViewById(R.id.action_redo);
        actionRedo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.redo();
            }
        });

        actionBold = (ImageView) view.findViewById(R.id.action_bold);
        actionBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setBold();
            }
        });

        actionItalic = (ImageView) view.findViewById(R.id.action_italic);
        actionItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setItalic();
            }
        });

        actionSubscript = (ImageView) view.findViewById(R.id.action_subscript);
        actionSubscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSubscript();
            }
        });

        actionSuperscript = (ImageView) view.findViewById(R.id.action_superscript);
        actionSuperscript.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setSuperscript();
            }
        });

        actionStrikethrough = (ImageView) view.findViewById(R.id.action_strikethrough);
        actionStrikethrough.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setStrikeThrough();
            }
        });

        actionUnderline = (ImageView) view.findViewById(R.id.action_underline);
        actionUnderline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setUnderline();
            }
        });

        // Heading levels 1 to 6 each map to their own button and to the matching setHeading
        // argument.
        actionH1 = (ImageView) view.findViewById(R.id.action_heading1);
        actionH1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(1);
            }
        });

        actionH2 = (ImageView) view.findViewById(R.id.action_heading2);
        actionH2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(2);
            }
        });

        actionH3 = (ImageView) view.findViewById(R.id.action_heading3);
        actionH3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(3);
            }
        });

        actionH4 = (ImageView) view.findViewById(R.id.action_heading4);
        actionH4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(4);
            }
        });

        actionH5 = (ImageView) view.findViewById(R.id.action_heading5);
        actionH5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(5);
            }
        });

        actionH6 = (ImageView) view.findViewById(R.id.action_heading6);
        actionH6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setHeading(6);
            }
        });

        actionIndent = (ImageView) view.findViewById(R.id.action_indent);
        actionIndent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setIndent();
            }
        });

        actionOutdent = (ImageView) view.findViewById(R.id.action_outdent);
        actionOutdent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setOutdent();
            }
        });

        actionAlignLeft = (ImageView) view.findViewById(R.id.action_align_left);
        actionAlignLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignLeft();
            }
        });

        actionAlignCenter = (ImageView) view.findViewById(R.id.action_align_center);
        actionAlignCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignCenter();
            }
        });

        actionAlignRight = (ImageView) view.findViewById(R.id.action_align_right);
        actionAlignRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditor.setAlignRight();
            }
        });

        actionInsertImage = (ImageView) view.findViewById(R.id.action_insert_image);
        actionInsertImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a dialog asking for an image URL and alt text, and inserts the image at
                // the editor's caret when Add is tapped.
                new MaterialDialog.Builder(getActivity())
                        .customView(R.layout.wysiwyg_insert_image_layout)
                        .positiveText(R.string.add)
                        .neutralText(R.string.cancel)
                        .callback(new MaterialDialog.Callback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                EditText url = (EditText) dialog.getCustomView().findViewById(R.id.url_address);
                                EditText alt = (EditText) dialog.getCustomView().findViewById(R.id.alt_text);
                                String urlTxt = url.getText().toString();
                                if (!urlTxt.contains("www") && !urlTxt.contains("http")) {
                                    urlTxt = "http://www." + urlTxt;
                                } else if (urlTxt.contains("www") && !urlTxt.contains("http")) {
                                    urlTxt = "http://" + urlTxt;
                                }
                                mEditor.insertImage(urlTxt, alt.getText().toString());
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        actionInsertLnk = (ImageView) view.findViewById(R.id.action_insert_link);
        actionInsertLnk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Link dialog. It reads a URL and a title from the custom layout and inserts the
                // link into the editor.
                new MaterialDialog.Builder(getActivity())
                        .customView(R.layout.wysiwyg_insert_link_layout)
                        .positiveText(R.string.add)
                        .neutralText(R.string.cancel)
                        .callback(new MaterialDialog.Callback() {
                            @Override
                            public void onNegative(MaterialDialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                EditText url = (EditText) dialog.getCustomView().findViewById(R.id.url_address);
                                EditText title = (EditText) dialog.getCustomView().findViewById(com.hsalf.logger.R.id.title);
                                String urlTxt = url.getText().toString();
                                if (!urlTxt.contains("www") && !urlTxt.contains("http")) {
                                    urlTxt = "http://www." + urlTxt;
                                } else if (urlTxt.contains("www") && !urlTxt.contains("http")) {
                                    urlTxt = "http://" + urlTxt;
                                }
                                mEditor.insertLink(urlTxt, title.getText().toString());
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        // The code button flips both the visible editing surface and the formatting buttons
        // together, so the two toggles stay in step. The button itself is not among those toggled,
        // so it stays reachable to switch back.
        view.findViewById(R.id.action_html_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSourceView();
                toggleButtons();
            }
        });

        // Loads the starting markup only after every listener is attached. The source view is also
        // set directly, so it shows the initial HTML whether or not setHtml raises a text-change
        // callback.
        mEditor.setHtml(htmlSource);
        mPreview.setText(htmlSource);
    }

    /**
     * Resets the background of each button that the decoration listener can highlight. Undo, redo,
     * indent, outdent and the insert buttons are never highlighted, so they are left alone.
     */
    private void clearSelection() {
        actionBold.setBackground(null);
        actionItalic.setBackground(null);
        actionSubscript.setBackground(null);
        actionSuperscript.setBackground(null);
        actionStrikethrough.setBackground(null);
        actionUnderline.setBackground(null);
        actionH1.setBackground(null);
        actionH2.setBackground(null);
        actionH3.setBackground(null);
        actionH4.setBackground(null);
        actionH5.setBackground(null);
        actionH6.setBackground(null);
        actionAlignLeft.setBackground(null);
        actionAlignCenter.setBackground(null);
        actionAlignRight.setBackground(null);
    }

    /**
     * The visibility of actionUndo decides the direction. If it is GONE, all 21 toolbar buttons
     * are shown; otherwise all are hidden.
     */
    private void toggleButtons() {
        if (actionUndo.getVisibility() == View.GONE) {
            actionUndo.setVisibility(View.VISIBLE);
            actionRedo.setVisibility(View.VISIBLE);
            actionBold.setVisibility(View.VISIBLE);
            actionItalic.setVisibility(View.VISIBLE);
            actionSubscript.setVisibility(View.VISIBLE);
            actionSuperscript.setVisibility(View.VISIBLE);
            actionStrikethrough.setVisibility(View.VISIBLE);
            actionUnderline.setVisibility(View.VISIBLE);
            actionH1.setVisibility(View.VISIBLE);
            actionH2.setVisibility(View.VISIBLE);
            actionH3.setVisibility(View.VISIBLE);
            actionH4.setVisibility(View.VISIBLE);
            actionH5.setVisibility(View.VISIBLE);
            actionH6.setVisibility(View.VISIBLE);
            actionIndent.setVisibility(View.VISIBLE);
            actionOutdent.setVisibility(View.VISIBLE);
            actionAlignLeft.setVisibility(View.VISIBLE);
            actionAlignCenter.setVisibility(View.VISIBLE);
            actionAlignRight.setVisibility(View.VISIBLE);
            actionInsertImage.setVisibility(View.VISIBLE);
            actionInsertLnk.setVisibility(View.VISIBLE);
        } else {
            actionUndo.setVisibility(View.GONE);
            actionRedo.setVisibility(View.GONE);
            actionBold.setVisibility(View.GONE);
            actionItalic.setVisibility(View.GONE);
            actionSubscript.setVisibility(View.GONE);
            actionSuperscript.setVisibility(View.GONE);
            actionStrikethrough.setVisibility(View.GONE);
            actionUnderline.setVisibility(View.GONE);
            actionH1.setVisibility(View.GONE);
            actionH2.setVisibility(View.GONE);
            actionH3.setVisibility(View.GONE);
            actionH4.setVisibility(View.GONE);
            actionH5.setVisibility(View.GONE);
            actionH6.setVisibility(View.GONE);
            actionIndent.setVisibility(View.GONE);
            actionOutdent.setVisibility(View.GONE);
            actionAlignLeft.setVisibility(View.GONE);
            actionAlignCenter.setVisibility(View.GONE);
            actionAlignRight.setVisibility(View.GONE);
            actionInsertImage.setVisibility(View.GONE);
            actionInsertLnk.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the editor. It hides the soft keyboard, collapses the editor area, and pops the
     * parent fragment's child back stack only when it has entries, so with an empty stack the
     * fragment stays in place. The result listener is not called here, so only Done delivers text.
     */
    private void backAction() {
        Tools.hideKeyboard(back);
        changeHeightScrollView(0);
        if (getParentFragment().getChildFragmentManager().getBackStackEntryCount() > 0)
            getParentFragment().getChildFragmentManager().popBackStack();
    }

    /**
     * The height is in pixels and replaces any size set by the layout. 0 collapses the area.
     * Setting the params again is what makes the view lay itself out with the new height.
     */
    private void changeHeightScrollView(int height) {
        ViewGroup.LayoutParams lp = editorScroll.getLayoutParams();
        lp.height = height;
        editorScroll.setLayoutParams(lp);
    }

    /**
     * Switching to source view simply reveals the text. Switching back first pushes the source
     * text into the editor with setHtml, so edits made to the raw HTML are applied before the
     * editor is shown again.
     */
    private void toggleSourceView() {
        if (mPreview.getVisibility() == View.GONE) {
            mPreview.setVisibility(View.VISIBLE);
            mEditor.setVisibility(View.GONE);
        } else {
            mEditor.setHtml(mPreview.getText().toString());
            mPreview.setVisibility(View.GONE);
            mEditor.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the listener given to the constructor. Only the last one set receives the result
     * from Done.
     */
    public void setResultListener(OnResult resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Callback that receives the final HTML string when the user confirms with Done.
     */
    public interface OnResult {
        void onResult(String text);
    }
}
