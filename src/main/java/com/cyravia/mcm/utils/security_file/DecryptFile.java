/*
 * Decrypts the encrypted, downloaded files of one item or of all items of a site, and marks each
 * item decrypted in Realm. A constructor looks up the matching items and copies their ids and
 * downloaded flags into a map. It then closes the Realm and, if asked, shows a progress dialog at
 * once; doDecrypt must be called afterwards to start the work. Each file is decrypted on a new
 * thread. Marking the item, deleting the encrypted copy, refreshing the preview and closing the
 * dialog all happen on the main thread. The key comes from EncryptionTools, the same one
 * EncryptFile uses.
 */
package com.cyravia.mcm.utils.security_file;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.cyravia.mcm.R;
import com.cyravia.mcm.controls.PreviewBottomLayout;
import com.cyravia.mcm.fragments.ItemPreviewFragment;
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.presenters.action.OpenFile;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.realm.RealmConfig;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DecryptFile {
    /**
     * Used for the Realm configuration, file paths, the key, resources and the broadcast; every
     * constructor sets it, taking it from the fragment when one is given.
     */
    private Activity activity;
    /**
     * Null when built from a Context; this decides which progress UI is used and what is refreshed
     * when the work ends.
     */
    private Fragment fragment;
    /**
     * Created only in the fragment branch of prepareProcess and hidden in onCompleted; it stays
     * null otherwise.
     */
    private AlertDialog progressDialog;
    private boolean showProgress;
    private boolean openAfterDecrypt;
    /**
     * Maps each item id to its file's downloaded flag, which getPathToFile uses to pick the root
     * folder. Every query requires file.downloaded to be true, so the values here are always true.
     * Filled only by the constructors and read by doDecrypt.
     */
    private HashMap<String, Boolean> itemsToDecrypt;

    /**
     * When true, onNext deletes the encrypted copy once the item is marked decrypted.
     */
    private boolean removeFileAfterDecrypt;

    /**
     * The context must be an Activity, or the cast throws. Selects the item with this id only if
     * its file is downloaded and still encrypted, so an unknown or plain item leaves the map
     * empty.
     */
    public DecryptFile(Context context, String id, boolean showProgress, boolean openAfterDecrypt) {
        this.showProgress = true;
        this.openAfterDecrypt = false;
        removeFileAfterDecrypt = false;
        itemsToDecrypt = new HashMap<>();

        activity = (Activity) context;

        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));

        RealmResults<Item> it = realm.where(Item.class).equalTo("id", id)
                .equalTo("file.downloaded", true).equalTo("file.encrypted", true).findAll();

        RealmList<Item> itemsToDecrypt = new RealmList<>();
        // subList(0, size) takes every result; the ids and flags are read into the map before the
        // Realm is closed, since Realm objects can't be read once their Realm is closed.
        itemsToDecrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToDecrypt) {
            this.itemsToDecrypt.put(i.getId(), i.getFile().isDownloaded());
        }

        // prepareProcess reads showProgress, so the arguments must be stored before it is called.
        this.showProgress = showProgress;
        this.openAfterDecrypt = openAfterDecrypt;

        realm.close();
        // Shows the progress UI right away, before doDecrypt starts any work.
        prepareProcess();
    }

    /**
     * Selects every downloaded, encrypted item of a site by finding '/' + siteId + '/' inside the
     * id: for siteId 7 an id containing '/7/' matches, while one with only '/17/' does not.
     */
    public DecryptFile(Fragment fragment, int siteId, boolean showProgress, boolean openAfterDecrypt) {
        this.showProgress = true;
        this.openAfterDecrypt = false;
        removeFileAfterDecrypt = false;
        itemsToDecrypt = new HashMap<>();
        activity = fragment.getActivity();
        this.fragment = fragment;

        Realm realm = Realm.getInstance(RealmConfig.getConfig(this.fragment.getActivity()));

        RealmResults<Item> it = realm.where(Item.class).contains("id", "/" + siteId + "/")
                .equalTo("file.downloaded", true).equalTo("file.encrypted", true).findAll();

        RealmList<Item> itemsToDecrypt = new RealmList<>();
        itemsToDecrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToDecrypt) {
            this.itemsToDecrypt.put(i.getId(), i.getFile().isDownloaded());
        }

        this.showProgress = showProgress;
        this.openAfterDecrypt = openAfterDecrypt;

        realm.close();
        prepareProcess();
    }

    /**
     * Same single-item lookup, but keeps the defaults: progress is shown and the file is not
     * opened afterwards.
     */
    public DecryptFile(Fragment fragment, String id) {
        showProgress = true;
        openAfterDecrypt = false;
        removeFileAfterDecrypt = false;
        itemsToDecrypt = new HashMap<>();
        this.activity = fragment.getActivity();
        this.fragment = fragment;


        Realm realm = Realm.getInstance(RealmConfig.getConfig(this.fragment.getActivity()));

        RealmResults<Item> it = realm.where(Item.class).equalTo("id", id)
                .equalTo("file.downloaded", true).equalTo("file.encrypted", true).findAll();

        RealmList<Item> itemsToDecrypt = new RealmList<>();
        itemsToDecrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToDecrypt) {
            this.itemsToDecrypt.put(i.getId(), i.getFile().isDownloaded());
        }

        realm.close();
        prepareProcess();
    }

    /**
     * Single-item form that takes showProgress and openAfterDecrypt from the caller.
     */
    public DecryptFile(Fragment fragment, String id, boolean showProgress, boolean openAfterDecrypt) {
        this.showProgress = true;
        this.openAfterDecrypt = false;
        removeFileAfterDecrypt = false;
        itemsToDecrypt = new HashMap<>();
        this.activity = fragment.getActivity();
        this.fragment = fragment;


        Realm realm = Realm.getInstance(RealmConfig.getConfig(this.fragment.getActivity()));

        RealmResults<Item> it = realm.where(Item.class).equalTo("id", id)
                .equalTo("file.downloaded", true).equalTo("file.encrypted", true).findAll();

        RealmList<Item> itemsToDecrypt = new RealmList<>();
        itemsToDecrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToDecrypt) {
            this.itemsToDecrypt.put(i.getId(), i.getFile().isDownloaded());
        }

        this.showProgress = showProgress;
        this.openAfterDecrypt = openAfterDecrypt;

        realm.close();
        prepareProcess();
    }

    /**
     * Does nothing when showProgress is false. With a fragment it builds its own dialog from the
     * fragment's activity; without one it uses the shared DocumentProgress dialog. onCompleted
     * later closes whichever was used, by the same fragment check.
     */
    private void prepareProcess() {
        if (this.showProgress) {
            if (this.fragment != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());

                LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.download_progress_bar_dialog, null);
                builder.setView(view);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         android.view.KeyEvent event) {

                        // Returning true for the back key consumes it, so back can't dismiss the
                        // dialog; other keys return false and are handled normally.
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });

                TextView releastNoteTV = (TextView) view.findViewById(R.id.infoText);
                releastNoteTV.setText(this.fragment.getActivity().getResources().getString(R.string.DecryptingFiles));

                progressDialog = builder.create();
                // Touches outside don't close it either, so it stays until onCompleted hides it.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
            else {
                // getInstance is called with the activity before showProgressDialog, which takes
                // no activity argument.
                DocumentProgress.getInstance(activity);
                DocumentProgress.showProgressDialog(activity.getResources().getString(R.string.DecryptingFiles));
            }
        }
    }

    /**
     * Starts decryption; call it once, after construction and any setter. Entries from the map are
     * decrypted in the map step on a new thread (subscribeOn) and delivered to the subscriber on
     * the main thread (observeOn). With an empty map only onCompleted runs, which still closes the
     * progress UI and sends the broadcast.
     */
    public void doDecrypt() {
        Observable.from(itemsToDecrypt.entrySet())
                .map(new Func1<Map.Entry<String, Boolean>, Map.Entry<String, Boolean>>() {
                    @Override
                    public Map.Entry<String, Boolean> call(Map.Entry<String, Boolean> entry) {
                        String itemId = entry.getKey();
                        boolean isDownloaded = entry.getValue();
                        // The encrypted copy sits at the plain path plus the suffix: for id
                        // 'a/7/b' under root R the input is R + 'a/7/b_encrypted' and the output
                        // is R + 'a/7/b'.
                        String fileToDecrypt = EncryptionTools.getPathToFile(activity, itemId, isDownloaded) + EncryptionTools.ENCRYPTION_SUFFIX;
                        String decryptedFilePath = EncryptionTools.getPathToFile(activity, itemId, isDownloaded);
                        try {
                            decryptFile(activity, fileToDecrypt, decryptedFilePath);
                        } catch (RuntimeException e) {
                            return null;
                        }
                        return entry;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Map.Entry<String, Boolean>>() {
                    // Set when a file could not be decrypted; it is then not opened.
                    private boolean failed;

                    @Override
                    public void onCompleted() {
                        if (fragment != null) {
                            // Only an ItemPreviewFragment is reloaded, and it opens the file only
                            // if asked and nothing failed; other fragments get no refresh here.
                            if (fragment instanceof ItemPreviewFragment) {
                                ((ItemPreviewFragment) fragment).reloadItem();
                                if (openAfterDecrypt && !failed) ((ItemPreviewFragment) fragment).openFile();
                            }
                        } else {
                            PreviewBottomLayout previewBottomLayout = PreviewBottomLayout.getInstance();
                            if (previewBottomLayout != null) {
                                previewBottomLayout.refresh();
                            }
                            // The decrypted file itself is opened (the last sheet may be closed, or show another item).
                            if (openAfterDecrypt && !failed) {
                                // A fresh Realm on the main thread looks up each item by id for
                                // OpenFile and is closed after the loop.
                                Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
                                for (String id : itemsToDecrypt.keySet()) {
                                    new OpenFile(activity, null).doAction(realm.where(Item.class).equalTo("id", id).findFirst());
                                }
                                realm.close();
                            }
                        }

                        if (showProgress) {
                            if (fragment != null)
                                progressDialog.hide();
                            else
                                DocumentProgress.showProgressDialog(activity, false);
                        }

                        // Sent on every completion, whether or not an item failed, to local
                        // receivers registered for this action.
                        Intent intent = new Intent("CLOSE_SOURCE_FRAGMENT");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Map.Entry<String, Boolean> entry) {
                        // A null entry means decryption failed in the map step; the item stays
                        // marked encrypted and its encrypted copy is kept.
                        if (entry == null) {
                            failed = true;
                            return;
                        }
                        // Get the latest instance of the Realm
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
                        // The item is fetched again by id on the main thread, since the objects
                        // read in the constructor belonged to a Realm that is now closed.
                        Item itemToDecrypt = realm.where(Item.class).equalTo("id", entry.getKey()).findFirst();
                        // make change to an item and then persist the changes that were made
                        realm.beginTransaction();
                        // Once encrypted is false, the EncryptFile queries will select this item
                        // again.
                        itemToDecrypt.getFile().setEncrypted(false);
                        realm.copyToRealmOrUpdate(itemToDecrypt);
                        realm.commitTransaction();

                        if (removeFileAfterDecrypt) {
                            // Only the suffixed copy is deleted, and a missing file is skipped.
                            String filePath = EncryptionTools.getPathToFile(activity, itemToDecrypt.getId(), itemToDecrypt.getFile().isDownloaded()) + EncryptionTools.ENCRYPTION_SUFFIX;
                            File fileToDelete = new File(filePath);
                            if (fileToDelete.exists()) fileToDelete.delete();
                        }

                        realm.close();
                    }
                });
    }

    /**
     * Read in onNext for each item, so set it before doDecrypt.
     */
    public void setRemoveFileAfterDecrypt(boolean removeFileAfterDecrypt) {
        this.removeFileAfterDecrypt = removeFileAfterDecrypt;
    }

    /**
     * Streams the input through a CipherInputStream and writes each decrypted chunk to the output.
     * The output file is created or truncated before the key and cipher are set up. Algorithm,
     * padding, key and I/O failures are logged and rethrown as RuntimeException for doDecrypt.
     */
    private void decryptFile(Activity activity, String inputFile, String outputFile) {
        try {
            FileInputStream fis = new FileInputStream(inputFile);
            FileOutputStream fos = new FileOutputStream(outputFile);
            // The 16-character key string from EncryptionTools becomes the key bytes; with
            // single-byte characters that is 16 bytes, an AES-128 key.
            SecretKeySpec sks = new SecretKeySpec(EncryptionTools.getKeyByDeviceId(activity).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);
            CipherInputStream cis = new CipherInputStream(fis, cipher);
            int b;
            byte[] d = new byte[4096];
            // b is the count read this time, so only d[0..b) is written; the last chunk is usually
            // shorter than 4096 bytes.
            while ((b = cis.read(d)) != -1) {
                fos.write(d, 0, b);
            }
            fos.flush();
            // The output is flushed and closed first; closing the cipher stream also closes the
            // input stream.
            fos.close();
            cis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
