/*
 * Encrypts the downloaded, still-plain files of one item or of a whole site, writes each one as a
 * suffixed copy, and marks the item encrypted in Realm. It mirrors DecryptFile: a constructor
 * collects ids and downloaded flags into a map, closes the Realm and may show a progress dialog.
 * doEncrypt then encrypts on a new thread, while the Realm update, the removal of plain files and
 * the closing of the dialog run on the main thread. A failed file is reported by encryptFile
 * returning false. An error that reaches the subscriber still closes the progress UI.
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
import com.cyravia.mcm.model.Item;
import com.cyravia.mcm.utils.DocumentProgress;
import com.cyravia.mcm.utils.Tools;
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
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class EncryptFile {

    /**
     * Used for the Realm configuration, paths, the key, resources and the broadcast; taken from
     * the fragment when one is given.
     */
    private Activity activity;
    /**
     * Null for the Context constructor; selects which progress UI is opened and closed.
     */
    private Fragment fragment;
    /**
     * Created only when a fragment is given and progress is shown; hidden in onCompleted.
     */
    private AlertDialog progressDialog;
    /**
     * When true, onNext removes the plain file through Tools.removeFile; only the four-argument
     * constructor sets it.
     */
    private boolean removeInputFileAfterEncoding = false;
    /**
     * Reset to true at the start of each constructor; the argument, if any, is copied in after the
     * query.
     */
    private boolean showProgress = true;

    /**
     * Item id to downloaded flag. Every query requires file.downloaded to be true, so the values
     * are always true and paths use the local root folder.
     */
    private HashMap<String, Boolean> itemsToEncrypt;

    /**
     * When true, onNext deletes the plain file with File.delete; set through
     * setRemoveFileAfterEncrypt, as encryptAllLocalFilesForSite does.
     */
    private boolean removeFileAfterEncrypt;

    /**
     * The context must be an Activity. Only an item that is downloaded and has encrypted false is
     * selected. An already encrypted item therefore leaves the map empty, and doEncrypt only
     * closes the progress UI.
     */
    public EncryptFile(Context context, String id, boolean showProgress) {
        removeFileAfterEncrypt = false;
        this.showProgress = true;
        itemsToEncrypt = new HashMap<>();
        activity = (Activity) context;

        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));

        RealmResults<Item> it = realm.where(Item.class).equalTo("id", id)
                .equalTo("file.downloaded", true).equalTo("file.encrypted", false).findAll();

        RealmList<Item> itemsToEncrypt = new RealmList<>();
        // Ids and flags are copied out before the Realm is closed, because Realm objects can't be
        // read afterwards.
        itemsToEncrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToEncrypt) {
            this.itemsToEncrypt.put(i.getId(), i.getFile().isDownloaded());
        }

        this.showProgress = showProgress;

        realm.close();
        prepareProcess();
    }

    /**
     * Site form: matches ids containing '/' + siteId + '/', so siteId 3 matches '/3/' but not
     * '/13/'.
     */
    public EncryptFile(Fragment fragment, int siteId, boolean showProgress) {
        removeFileAfterEncrypt = false;
        this.showProgress = true;
        itemsToEncrypt = new HashMap<>();
        activity = fragment.getActivity();
        this.fragment = fragment;

        Realm realm = Realm.getInstance(RealmConfig.getConfig(this.fragment.getActivity()));

        RealmResults<Item> it = realm.where(Item.class).contains("id", "/" + siteId + "/")
                .equalTo("file.downloaded", true).equalTo("file.encrypted", false).findAll();

        RealmList<Item> itemsToEncrypt = new RealmList<>();
        itemsToEncrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToEncrypt) {
            this.itemsToEncrypt.put(i.getId(), i.getFile().isDownloaded());
        }

        this.showProgress = showProgress;

        realm.close();
        prepareProcess();
    }

    /**
     * Keeps the default, so the progress dialog is always shown.
     */
    public EncryptFile(Fragment fragment, String id) {
        removeFileAfterEncrypt = false;
        showProgress = true;
        itemsToEncrypt = new HashMap<>();
        this.activity = fragment.getActivity();
        this.fragment = fragment;


        Realm realm = Realm.getInstance(RealmConfig.getConfig(this.fragment.getActivity()));

        RealmResults<Item> it = realm.where(Item.class).equalTo("id", id)
                .equalTo("file.downloaded", true).equalTo("file.encrypted", false).findAll();

        RealmList<Item> itemsToEncrypt = new RealmList<>();
        itemsToEncrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToEncrypt) {
            this.itemsToEncrypt.put(i.getId(), i.getFile().isDownloaded());
        }

        realm.close();
        prepareProcess();
    }

    /**
     * Single-item form that takes the progress choice from the caller.
     */
    public EncryptFile(Fragment fragment, String id, boolean showProgress) {
        removeFileAfterEncrypt = false;
        this.showProgress = true;
        itemsToEncrypt = new HashMap<>();
        this.activity = fragment.getActivity();
        this.fragment = fragment;


        Realm realm = Realm.getInstance(RealmConfig.getConfig(this.fragment.getActivity()));

        RealmResults<Item> it = realm.where(Item.class).equalTo("id", id)
                .equalTo("file.downloaded", true).equalTo("file.encrypted", false).findAll();

        RealmList<Item> itemsToEncrypt = new RealmList<>();
        itemsToEncrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToEncrypt) {
            this.itemsToEncrypt.put(i.getId(), i.getFile().isDownloaded());
        }

        this.showProgress = showProgress;

        realm.close();
        prepareProcess();
    }

    /**
     * Like the three-argument form, and also sets removeInputFileAfterEncoding so the plain file
     * is removed after each successful encryption.
     */
    public EncryptFile(Fragment fragment, String id, boolean removeInputFileAfterEncoding, boolean showProgress) {
        removeFileAfterEncrypt = false;
        this.showProgress = true;
        itemsToEncrypt = new HashMap<>();
        this.activity = fragment.getActivity();
        this.fragment = fragment;

        Realm realm = Realm.getInstance(RealmConfig.getConfig(this.fragment.getActivity()));

        RealmResults<Item> it = realm.where(Item.class).equalTo("id", id)
                .equalTo("file.downloaded", true).equalTo("file.encrypted", false).findAll();

        RealmList<Item> itemsToEncrypt = new RealmList<>();
        itemsToEncrypt.addAll(it.subList(0, it.size()));

        for (Item i : itemsToEncrypt) {
            this.itemsToEncrypt.put(i.getId(), i.getFile().isDownloaded());
        }
        this.removeInputFileAfterEncoding = removeInputFileAfterEncoding;
        this.showProgress = showProgress;

        realm.close();
        prepareProcess();
    }

    /**
     * Same as in DecryptFile: no UI when showProgress is false, a dialog that back and outside
     * touches can't close when there is a fragment, and otherwise the shared DocumentProgress
     * dialog.
     */
    private void prepareProcess() {
        if (this.showProgress) {

            if (this.fragment != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.getActivity());

                // Get the layout inflater
                LayoutInflater inflater = this.fragment.getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.download_progress_bar_dialog, null);
                builder.setView(view);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    // To disable back button
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         android.view.KeyEvent event) {
                        return keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });

                TextView releastNoteTV = (TextView) view.findViewById(R.id.infoText);
                releastNoteTV.setText(this.fragment.getActivity().getResources().getString(R.string.EncryptingFiles));

                progressDialog = builder.create();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
            else {
                // getInstance is called with the activity before showProgressDialog, which takes
                // no activity argument.
                DocumentProgress.getInstance(activity);
                DocumentProgress.showProgressDialog(activity.getResources().getString(R.string.EncryptingFiles));
            }
        }
    }

    /**
     * Starts encryption; call it once, after construction and any setter. The map step runs on a
     * new thread and the subscriber on the main thread; an empty map goes straight to onCompleted.
     */
    public void doEncrypt() {
        Observable.from(itemsToEncrypt.entrySet())
                .map(new Func1<Map.Entry<String, Boolean>, Map.Entry<String, Boolean>>() {
                    @Override
                    public Map.Entry<String, Boolean> call(Map.Entry<String, Boolean> entry) {
                        String itemId = entry.getKey();
                        boolean isDownloaded = entry.getValue();
                        String fileToEncrypt = EncryptionTools.getPathToFile(activity, itemId, isDownloaded);
                        // The encrypted copy is written beside the plain file: id 'a/3/b' under
                        // root R gives R + 'a/3/b_encrypted'.
                        String encryptFilePath = EncryptionTools.getPathToFile(activity, itemId, isDownloaded) + EncryptionTools.ENCRYPTION_SUFFIX;
                        // A false result becomes a null entry, which onNext ignores, so the item
                        // stays marked plain and its plain file is kept.
                        if (!encryptFile(activity, fileToEncrypt, encryptFilePath)) return null;
                        return entry;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread())
                .subscribe(new Subscriber<Map.Entry<String, Boolean>>() {
                    @Override
                    public void onCompleted() {
                        // Closes the progress UI opened by prepareProcess, then always broadcasts
                        // CLOSE_SOURCE_FRAGMENT; unlike DecryptFile, nothing is refreshed or
                        // opened.
                        if (showProgress) {
                            if (fragment != null)
                                progressDialog.hide();
                            else
                                DocumentProgress.showProgressDialog(activity, false);
                        }
                        Intent intent = new Intent("CLOSE_SOURCE_FRAGMENT");
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Calling onCompleted here closes the progress UI and sends the broadcast
                        // even when the stream ends with an error, such as an exception thrown in
                        // the map step.
                        e.printStackTrace();
                        onCompleted();
                    }

                    @Override
                    public void onNext(Map.Entry<String, Boolean> entry) {
                        if (entry == null) return;
                        // Get the latest instance of the Realm
                        Realm realm = Realm.getInstance(RealmConfig.getConfig(activity));
                        Item itemToEncrypt = realm.where(Item.class).equalTo("id", entry.getKey()).findFirst();
                        // make change to an item and then persist the changes that were made
                        realm.beginTransaction();
                        // From now on the DecryptFile queries select this item and the EncryptFile
                        // ones skip it.
                        itemToEncrypt.getFile().setEncrypted(true);
                        realm.copyToRealmOrUpdate(itemToEncrypt);
                        realm.commitTransaction();

                        if (removeFileAfterEncrypt) {
                            // Both removal options act on the plain path without the suffix, so
                            // only the encrypted copy remains.
                            File fileToDelete = new File(EncryptionTools.getPathToFile(activity, entry.getKey(), entry.getValue()));
                            if (fileToDelete.exists()) fileToDelete.delete();
                        }

                        if (removeInputFileAfterEncoding) {
                            String fileToEncrypt = EncryptionTools.getPathToFile(activity, entry.getKey(), entry.getValue());
                            Tools.removeFile(fileToEncrypt);
                        }

                        realm.close();
                    }
                });
    }

    /**
     * Read in onNext for each item, so set it before doEncrypt.
     */
    public void setRemoveFileAfterEncrypt(boolean removeFileAfterEncrypt) {
        this.removeFileAfterEncrypt = removeFileAfterEncrypt;
    }

    /**
     * Reads the plain file in 4096-byte chunks and writes them through a CipherOutputStream to the
     * output. Returns true only when the whole file was written. Returns false after logging a
     * file, cipher, key or I/O failure.
     */
    private boolean encryptFile(Activity activity, String inputFile, String outputFile) {
        try {
            FileInputStream fis = new FileInputStream(inputFile);
            FileOutputStream fos = new FileOutputStream(outputFile);

            // Same key as DecryptFile: the 16-character string from EncryptionTools as bytes, an
            // AES-128 key when the characters are single-byte.
            SecretKeySpec sks = new SecretKeySpec(EncryptionTools.getKeyByDeviceId(activity).getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            CipherOutputStream cos = new CipherOutputStream(fos, cipher);
            int b;
            byte[] d = new byte[4096];
            // Only the b bytes just read are passed on, so the shorter last chunk is written
            // exactly.
            while ((b = fis.read(d)) != -1) {
                cos.write(d, 0, b);
            }
            cos.flush();
            // Closing the cipher stream finishes the cipher, writing its last padded block, and
            // closes the output file; flush alone doesn't write that block.
            cos.close();
            fis.close();

            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

}
