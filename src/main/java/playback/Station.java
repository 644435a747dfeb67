/*
 * Data record for one radio station, whose id is derived from its name.
 */
package playback;

import util.Utils;

public class Station
{
    public String id = "";
    public String name = "";
    public String url = "";
    public String description = "";
    public Boolean isPlaying = false, isFavorite = false, isSelected = false;
    public int position = 0;

    public Station(String stationId, String stationUrl, String stationDesc, Boolean playing, Boolean selected)
    {
        name = stationId;
        url = stationUrl;
        description  = stationDesc;
        isSelected = selected;

        // The id is computed from name through Utils.normalize, so it has to come after name is
        // assigned.
        id = Utils.normalize(name);
    }
}
