/*
 * Shows a full-screen dialog with the contact, product and asset of a ticket being created, with a
 * photo and an info list. The three values live in static fields. When they are null, they are
 * seeded from SupportNewTicket's static fields; Done copies them back there and Back discards
 * them. The title, back and done views come from the parent fragment's view. Tapping an info row
 * replaces the parent's container with a chooser fragment on the back stack. redraw and setImage
 * rebuild the list and the photo from the current values.
 */
package pl.dorvovio.matrix.view.fragments.support;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravia.m42mobile.R;

import pl.dorvovio.matrix.model.catalog.Product;
import pl.dorvovio.matrix.model.contacts.ContactsModel;
import pl.dorvovio.matrix.model.supportArea.Asset;
import pl.dorvovio.matrix.utils.Tools;
import pl.dorvovio.matrix.utils.pictureDownloader.PictureDownloader;
import pl.dorvovio.matrix.view.adapters.SupportAboutInfoAdapter;
import pl.dorvovio.matrix.view.controls.parallax.ParallaxScrollView;

@SuppressLint("ValidFragment")
public class SupportAboutDialog extends DialogFragment
{

    /**
     * These fields are static, so they outlive any single dialog instance. A null value means it
     * is filled from SupportNewTicket the next time onViewCreated runs.
     */
    public static ContactsModel contact = null;
    public static Product product = null;
    public static Asset asset = null;
    private ListView listOfInfo = null;
    private LinearLayout back = null;
    private TextView done = null;
    private ImageView image = null;
    private TextView tittle = null;
    private SupportAboutInfoAdapter adapter = null;
    private SupportNewTicket dialog = null;
    private ParallaxScrollView parallax = null;

    /**
     * This no-argument constructor is the one the framework can use to recreate the fragment. The
     * lint suppression above covers the extra constructor.
     */
    public SupportAboutDialog ()
    {
        this.setStyle (android.R.style.Theme_Black_NoTitleBar_Fullscreen, -1);

    }
    /**
     * This constructor only stores the given ticket fragment. Unlike the no-argument constructor,
     * it does not call setStyle.
     */
    public SupportAboutDialog (SupportNewTicket newTicketDialog)
    {
        this.dialog = newTicketDialog;
    }
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate (R.layout.support_creation_ticket_about_you, container, false);
    }

    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog (savedInstanceState);
        // Sets the window's enter and exit animation before the dialog is returned.
        dialog.getWindow ().getAttributes ().windowAnimations = R.style.new_ticket_dialog_animation;
        return dialog;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        {
            // Requires a parent fragment whose view contains back_button_text, back, done_button
            // and container, or these lookups fail.
            View parent = getParentFragment ().getView ();
            tittle = (TextView) parent.findViewById (R.id.back_button_text);
            tittle.setText (R.string.create_incident);
            back = (LinearLayout) parent.findViewById (R.id.back);
            done = (TextView) getParentFragment ().getView ().findViewById (R.id.done_button);
            parallax = (ParallaxScrollView) view.findViewById (R.id.parallax);
            listOfInfo = (ListView) view.findViewById (R.id.info_list);
            image = (ImageView) view.findViewById (R.id.user_image);
            // Each value is seeded only when it is null, so a value already held in the static
            // field is kept.
            if(contact == null)
            {
                contact = SupportNewTicket.recipient;
            }
            if(product == null)
            {
                product = SupportNewTicket.product;
            }
            if(asset == null)
            {
                asset = SupportNewTicket.asset;
            }
            // The photo fills the visible screen height minus 56 dp, 32 dp and the status bar. For
            // example, a 1920 px screen at density 3 with a 72 px status bar gives 1920 − 168 − 96
            // − 72 = 1584 px.
            Rect rectangle = new Rect ();
            Window window = getActivity ().getWindow ();
            window.getDecorView ().getWindowVisibleDisplayFrame (rectangle);
            int statusBarHeight = rectangle.top;
            Display display = getActivity ().getWindowManager ().getDefaultDisplay ();
            Point size = new Point ();
            display.getSize (size);
            int height = size.y;
            Float density = getResources().getDisplayMetrics().density;
            height = (int)(height - (56 * density) - (32 * density) - statusBarHeight);
            image.getLayoutParams ().height = height;
            image.invalidate ();

            // The info list has a fixed height of 162 dp, for example 486 px at density 3.
            height = (int)(162 * density) ;
            listOfInfo.getLayoutParams ().height = height;
            setImage ();

            adapter = new SupportAboutInfoAdapter (getActivity (), -1);
            listOfInfo.setAdapter (adapter);
            listOfInfo.setOnItemClickListener (new AdapterView.OnItemClickListener ()
            {
                @Override
                public void onItemClick (AdapterView<?> parent, View view, int position, long id)
                {
                    // Row 0 opens SupportContactChoicer, row 1 opens SupportAssetDialog, and any
                    // other row opens SupportUserServicesDialog. Each one replaces the parent's
                    // container under the back stack name "About", so back returns here.
                    if (position == 0 )
                    {

                        FragmentTransaction ft = getParentFragment ().getChildFragmentManager ().beginTransaction ();
                        SupportContactChoicer fragment = new SupportContactChoicer ();
                        View container = getParentFragment ().getView ();
                        container = container.findViewById (R.id.container);
                        ft.setCustomAnimations (R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                        ft.replace (container.getId (), fragment);
                        ft.addToBackStack ("About");
                        ft.commit ();
                    }
                    else if(position == 1)
                    {
                        FragmentTransaction ft = getParentFragment ().getChildFragmentManager ().beginTransaction ();
                        SupportAssetDialog fragment = new SupportAssetDialog ();
                        View container = getParentFragment ().getView ();
                        container = container.findViewById (R.id.container);
                        ft.setCustomAnimations (R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                        ft.replace (container.getId (), fragment);
                        ft.addToBackStack ("About");
                        ft.commit ();
                    }
                    else
                    {
                        FragmentTransaction ft = getParentFragment ().getChildFragmentManager ().beginTransaction ();
                        SupportUserServicesDialog fragment = new SupportUserServicesDialog ();
                        View container = getParentFragment ().getView ();
                        container = container.findViewById (R.id.container);
                        ft.setCustomAnimations (R.anim.left_in, R.anim.left_out, R.anim.right_in, R.anim.right_out);
                        ft.replace (container.getId (), fragment);
                        ft.addToBackStack ("About");
                        ft.commit ();
                    }
                }
            });

            back.setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    // Back dismisses the dialog and pops one child entry if there is one. It then
                    // clears all three static values, so the next open seeds them again from
                    // SupportNewTicket.
                    dismiss ();
                    if(getParentFragment ().getChildFragmentManager ().getBackStackEntryCount () > 0)
                        getParentFragment ().getChildFragmentManager ().popBackStack ();
                    contact = null;
                    asset = null;
                    product = null;
                    Tools.hideKeyboard (getView ());
                }
            });
            done.setOnClickListener (new View.OnClickListener ()
            {
                @Override
                public void onClick (View v)
                {
                    // Done copies the shown values to the ticket. Only contact is cleared
                    // afterwards, so product and asset stay non-null and are reused on the next
                    // open instead of being seeded again.
                    SupportNewTicket.recipient = contact;
                    SupportNewTicket.product = product;
                    SupportNewTicket.asset = asset;
                    dismiss ();
                    if(getParentFragment ().getChildFragmentManager ().getBackStackEntryCount () > 0)
                        getParentFragment ().getChildFragmentManager ().popBackStack ();
                    Tools.hideKeyboard (getView ());
                    contact = null;
                }
            });
        }
        // Starts the parallax animation once the whole view is wired.
        parallax.smoothAnimate ();
        super.onViewCreated (view, savedInstanceState);
    }

    /**
     * Swaps in a fresh adapter and reloads the photo. It needs onViewCreated to have run already,
     * since listOfInfo, image and parallax are set there.
     */
    public void redraw(){
        adapter = new SupportAboutInfoAdapter (getActivity (), -1);
        listOfInfo.setAdapter (adapter);
        setImage ();
    }
    private void setImage(){
        // Clears any earlier bitmap first, so a previous contact's photo is not shown while
        // loading or once the view is hidden.
        image.setImageBitmap (null);
        // A contact with an empty image path, or no contact at all, hides the photo. Otherwise
        // PictureDownloader loads it, with no_image_available as the fallback drawable.
        if(contact!=null&& !contact.getImagePath ().equals (""))
        {
            image.setVisibility (View.VISIBLE);
            new PictureDownloader.Builder (contact,image,R.drawable.no_image_available).buildAndStart ();
        }
        else{
            image.setVisibility (View.GONE);
        }
        parallax.smoothAnimate ();
    }
}
