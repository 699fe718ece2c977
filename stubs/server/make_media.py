#!/usr/bin/env python3
# Stand-in for the outside servers the app calls: makes the placeholder images the stand-in CMS
# serves (content/media) and the three the bundled config shows offline (src/main/assets/en:
# splash and main screen). Not part of the app. The PNGs are committed; run this again only to
# change or add one. (Other images under src/main/assets/en belong to the modules that use them.)
"""Usage: make_media.py   (from anywhere; paths are relative to this script)"""
import os
import struct
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
MEDIA = os.path.join(HERE, "content", "media")
ASSETS = os.path.join(HERE, "..", "..", "src", "main", "assets", "en")

# name -> (folder, width, height, shape, shape colour, background colour)
NAVY, SKY = (20, 40, 120), (200, 225, 250)
IMAGES = {
    # bundled with the app (offline splash and main screen)
    "splash_primary.png@assets": (ASSETS, 360, 640, "circle", NAVY, SKY),
    "splash_secondary.png@assets": (ASSETS, 360, 640, "square", (20, 110, 40), (215, 240, 215)),
    "main_screen.png@assets": (ASSETS, 360, 640, "triangle", (30, 90, 200), (245, 245, 245)),
    # served: newer versions of the same three (other colours, so a download shows)
    "splash_primary.png": (MEDIA, 360, 640, "circle", (230, 110, 0), (255, 240, 215)),
    "splash_secondary.png": (MEDIA, 360, 640, "square", (110, 40, 160), (235, 220, 245)),
    "main_screen.png": (MEDIA, 360, 640, "triangle", (200, 30, 30), (255, 250, 205)),
    # image lists: newer versions of the two gallery images the app bundles, a third one, help
    "gallery_harbour.png": (MEDIA, 400, 300, "circle", (0, 128, 128), (230, 245, 245)),
    "gallery_oldtown.png": (MEDIA, 400, 300, "diamond", (200, 0, 120), (250, 230, 240)),
    "gallery_market.png": (MEDIA, 400, 300, "square", (110, 110, 0), (245, 245, 220)),
    "help_1.png": (MEDIA, 320, 480, "ring", (90, 90, 90), (240, 240, 240)),
    # parent button, map info, waste, directory thumbnail
    "parent_more.png": (MEDIA, 360, 400, "bar", (0, 90, 160), (225, 235, 250)),
    "town_map.png": (MEDIA, 480, 480, "cross", (60, 60, 60), (200, 230, 190)),
    "waste_error.png": (MEDIA, 200, 200, "cross", (200, 0, 0), (255, 235, 235)),
    "dir_thumb_luigis.png": (MEDIA, 64, 64, "circle", (190, 40, 20), (255, 240, 225)),
}


def inside(shape, x, y, w, h):
    cx, cy, r = w / 2.0, h / 2.0, min(w, h) * 0.3
    dx, dy = x + 0.5 - cx, y + 0.5 - cy
    if shape == "circle":
        return dx * dx + dy * dy <= r * r
    if shape == "ring":
        d = dx * dx + dy * dy
        return (r * 0.65) ** 2 <= d <= r * r
    if shape == "square":
        return abs(dx) <= r and abs(dy) <= r
    if shape == "diamond":
        return abs(dx) + abs(dy) <= r * 1.2
    if shape == "triangle":
        t = (dy + r) / (2 * r)  # 0 at the apex, 1 at the base
        return 0 <= t <= 1 and abs(dx) <= t * r
    if shape == "bar":
        return abs(dy) <= h * 0.12
    if shape == "cross":
        return (abs(dx) <= r * 0.25 and abs(dy) <= r) or (abs(dy) <= r * 0.25 and abs(dx) <= r)
    raise ValueError(shape)


def png(w, h, shape, fg, bg):
    fgb, bgb = bytes(fg), bytes(bg)
    rows = []
    for y in range(h):
        rows.append(b"\x00" + b"".join(fgb if inside(shape, x, y, w, h) else bgb for x in range(w)))

    def chunk(t, d):
        c = t + d
        return struct.pack(">I", len(d)) + c + struct.pack(">I", zlib.crc32(c) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


def main():
    for key, (folder, w, h, shape, fg, bg) in sorted(IMAGES.items()):
        name = key.split("@")[0]
        os.makedirs(folder, exist_ok=True)
        path = os.path.normpath(os.path.join(folder, name))
        with open(path, "wb") as f:
            f.write(png(w, h, shape, fg, bg))
        print("wrote", os.path.relpath(path, os.path.join(HERE, "..", "..")))


if __name__ == "__main__":
    main()
