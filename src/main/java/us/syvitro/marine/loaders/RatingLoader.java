package us.syvitro.marine.loaders;

import android.content.Context;
import android.os.RemoteException;

import us.syvitro.loaders.BaseLoader;
import us.syvitro.marine.service.IMusicService;

/** The playing song's rating; 0 when it has none, so that the rating row still opens. */
public class RatingLoader extends BaseLoader<Float> {
    private final IMusicService service;

    public RatingLoader(Context context, IMusicService service) {
        super(context);
        this.service = service;
    }

    @Override
    public Float loadInBackground() {
        try {
            return service != null ? service.getRating() : 0f;
        } catch (RemoteException e) {
            return 0f;
        }
    }
}
