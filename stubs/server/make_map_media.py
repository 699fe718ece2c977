#!/usr/bin/env python3
# Stand-in for the outside servers the app calls: makes the placeholder images of the map buttons
# (camera images and directory location maps served from content/maps, and the overlay icons the
# app bundles at its assets root). Not part of the app. The PNGs are committed; run this again
# only to change or add one. Drawing comes from make_media.py.
"""Usage: make_map_media.py   (from anywhere; paths are relative to this script)"""
import os

from make_media import png

HERE = os.path.dirname(os.path.abspath(__file__))
MAPS = os.path.join(HERE, "content", "maps")
ASSETS = os.path.join(HERE, "..", "..", "src", "main", "assets")

# path -> (width, height, shape, shape colour, background colour)
IMAGES = {
    # camera images (GET /maps/webcams/<file>)
    "webcams/cam_harbour_bridge.png": (MAPS, 320, 240, "bar", (40, 70, 140), (190, 215, 240)),
    "webcams/cam_main_street.png": (MAPS, 320, 240, "cross", (90, 90, 90), (235, 225, 200)),
    "webcams/cam_north_hill.png": (MAPS, 320, 240, "triangle", (30, 120, 50), (225, 240, 250)),
    # directory location map (Town Hall floor plan) and its you-are-here icon (GET /maps/xy/<file>)
    "xy/townhall_plan.png": (MAPS, 600, 400, "square", (150, 110, 60), (235, 235, 215)),
    "xy/you_are_here.png": (MAPS, 40, 40, "circle", (220, 0, 0), (255, 255, 255)),
    # overlay marker and legend icons bundled with the app (map_icon / legend_icon)
    "map_camera.png": (ASSETS, 32, 32, "square", (0, 90, 200), (255, 255, 255)),
    "map_plow.png": (ASSETS, 32, 32, "diamond", (230, 120, 0), (255, 255, 255)),
}


def main():
    for name, (folder, w, h, shape, fg, bg) in sorted(IMAGES.items()):
        path = os.path.normpath(os.path.join(folder, name))
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "wb") as f:
            f.write(png(w, h, shape, fg, bg))
        print("wrote", os.path.relpath(path, os.path.join(HERE, "..", "..")))


if __name__ == "__main__":
    main()
