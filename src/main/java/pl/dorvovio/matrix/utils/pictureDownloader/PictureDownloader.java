package pl.dorvovio.matrix.utils.pictureDownloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Base64;
import android.widget.ImageView;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

import pl.dorvovio.matrix.dataManagement.accountManagement.AccountsService;
import pl.dorvovio.matrix.model.Model;
import pl.dorvovio.matrix.model.account.ServiceStoreAccount;
import pl.dorvovio.matrix.utils.pictureDownloader.transformation.BlurTransform;

/**
 * Loads a picture from a URL into an ImageView through Picasso (memory and disk cache), showing the
 * placeholder while loading and when the picture is missing or fails. Pictures from the Service
 * Store server (the image service of the signed-in Service Store account) are requested with the
 * account's Basic authorisation, as the app's other requests to that server.
 * Options: thumb (a small square crop), round (cut to a circle), blur (blurred background).
 */
public class PictureDownloader {

    private static final int THUMB_SIZE = 256;
    private static final int BLUR_SIZE = 320;
    private static final int BLUR_RADIUS = 24;
    private static final long DISK_CACHE_SIZE = 20L * 1024 * 1024;

    private static Picasso picasso;

    private final String url;
    private final ImageView target;
    private final int placeholder;
    private final boolean thumb;
    private final boolean round;
    private final boolean blur;

    private PictureDownloader(Builder builder) {
        this.url = builder.url;
        this.target = builder.target;
        this.placeholder = builder.placeholder;
        this.thumb = builder.thumb;
        this.round = builder.round;
        this.blur = builder.blur;
    }

    private void start() {
        if (target == null) {
            return;
        }
        if (url == null || url.trim().isEmpty()) {
            if (placeholder != 0) {
                target.setImageResource(placeholder);
            }
            return;
        }
        RequestCreator request = getPicasso(target.getContext()).load(url.trim());
        if (placeholder != 0) {
            request.placeholder(placeholder).error(placeholder);
        }
        if (blur) {
            request.resize(BLUR_SIZE, 0).onlyScaleDown().transform(new BlurTransform(BLUR_RADIUS));
        } else if (thumb) {
            request.resize(THUMB_SIZE, THUMB_SIZE).centerCrop().onlyScaleDown();
        } else {
            int maxSide = target.getResources().getDisplayMetrics().widthPixels;
            request.resize(maxSide, 0).onlyScaleDown();
        }
        if (round) {
            request.transform(new CircleTransform());
        }
        request.into(target);
    }

    private static synchronized Picasso getPicasso(Context context) {
        if (picasso == null) {
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            OkHttpClient client = new OkHttpClient();
            client.setCache(new Cache(new File(appContext.getCacheDir(), "picture-downloader"), DISK_CACHE_SIZE));
            client.interceptors().add(new ServiceStoreAuthorization());
            picasso = new Picasso.Builder(appContext).downloader(new OkHttpDownloader(client)).build();
        }
        return picasso;
    }

    /**
     * Adds the Basic authorisation of the Service Store account to requests for its server.
     */
    private static class ServiceStoreAuthorization implements Interceptor {

        private static final Charset UTF8 = Charset.forName("UTF-8");

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            if (request.header("Authorization") == null) {
                String authorization = authorizationFor(request.httpUrl().host());
                if (authorization != null) {
                    request = request.newBuilder().header("Authorization", authorization).build();
                }
            }
            return chain.proceed(request);
        }

        private static String authorizationFor(String host) {
            ServiceStoreAccount account;
            try {
                account = AccountsService.getServiceStoreAccount();
            } catch (RuntimeException e) {
                return null;
            }
            if (account == null || account.getServer() == null || account.getName() == null) {
                return null;
            }
            if (!host.equalsIgnoreCase(hostOf(account.getServer()))) {
                return null;
            }
            String login = account.getName().contains("@") || account.getDomain() == null || account.getDomain().isEmpty()
                    ? account.getName()
                    : account.getDomain() + "\\" + account.getName();
            String password = account.getPassword() != null ? account.getPassword() : "";
            return "Basic " + Base64.encodeToString((login + ":" + password).getBytes(UTF8), Base64.NO_WRAP);
        }

        /**
         * "https://srv.example:443/path" and "srv.example" both give "srv.example".
         */
        private static String hostOf(String server) {
            String host = server.trim();
            int scheme = host.indexOf("://");
            if (scheme >= 0) {
                host = host.substring(scheme + 3);
            }
            int end = host.length();
            for (char c : new char[]{'/', ':', '?'}) {
                int index = host.indexOf(c);
                if (index >= 0 && index < end) {
                    end = index;
                }
            }
            return host.substring(0, end);
        }
    }

    /**
     * Cuts the picture to a circle (the centre square).
     */
    private static class CircleTransform implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;
            Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
            Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            float radius = size / 2f;
            canvas.drawCircle(radius, radius, radius, paint);
            if (square != source) {
                square.recycle();
            }
            source.recycle();
            return result;
        }

        @Override
        public String key() {
            return "circle";
        }
    }

    public static class Builder {

        private final String url;
        private final ImageView target;
        private final int placeholder;
        private boolean thumb = false;
        private boolean round = false;
        private boolean blur = false;

        public Builder(String url, ImageView target, int placeholder) {
            this.url = url;
            this.target = target;
            this.placeholder = placeholder;
        }

        /**
         * The picture of a model (product, contact, logon data): its image path.
         */
        public Builder(Model model, ImageView target, int placeholder) {
            this(model != null ? model.getImagePath() : null, target, placeholder);
        }

        public Builder thumb(boolean thumb) {
            this.thumb = thumb;
            return this;
        }

        public Builder round(boolean round) {
            this.round = round;
            return this;
        }

        public Builder blur(boolean blur) {
            this.blur = blur;
            return this;
        }

        public PictureDownloader buildAndStart() {
            PictureDownloader downloader = new PictureDownloader(this);
            downloader.start();
            return downloader;
        }
    }
}
