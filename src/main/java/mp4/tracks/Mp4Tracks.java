/*
 * Reads an MP4 source into a TrackSet, wrapping each track box from the movie box as an encrypted
 * or a plain track, then copies the movie header matrix onto the set.
 */
package mp4.tracks;

import ae.BoxUtils;

import com.coremedia.iso.boxes.SchemeTypeBox;
import com.coremedia.iso.boxes.TrackBox;

import java.io.IOException;

import rd.EncryptedTrack;
import rd.TrackSet;
import rd.PlainTrack;
import c5.IsoParser;

public abstract class Mp4Tracks {
    public static TrackSet load(com.googlecode.mp4parser.a_2 input) throws IOException {
        IsoParser isoParser = new IsoParser(input);
        TrackSet trackSet = new TrackSet();
        for (TrackBox trackBox : isoParser.getMovieBox().getBoxes(TrackBox.class)) {
            SchemeTypeBox schm = (SchemeTypeBox) BoxUtils.findBox(trackBox, "");
            // Only the scheme types cenc and cbc1 count as encrypted; a missing scheme box or any
            // other type gives a plain track.
            if (schm != null && (schm.getSchemeType().equals("cenc") || schm.getSchemeType().equals("cbc1"))) {
                // Track names add the track id in brackets after the input's string form, so track
                // id 2 ends in [2].
                trackSet.add(new EncryptedTrack(input.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            } else {
                trackSet.add(new PlainTrack(input.toString() + "[" + trackBox.getTrackHeaderBox().getTrackId() + "]", trackBox));
            }
        }
        trackSet.setMatrix(isoParser.getMovieBox().getMovieHeaderBox().getMatrix());
        return trackSet;
    }
}
